/*
 * Click handler that advances the add-step seek bar by one and moves the new-step marker to the
 * resulting position.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.SeekBar;

import app.view.binding.UploadRoutePageBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarIncrementListener implements View.OnClickListener
{
	public final UploadRoutePageFragment screen;

	public SeekBarIncrementListener(UploadRoutePageFragment screen)
	{
		this.screen = screen;
	}

	@Override
	public final void onClick(View view)
	{
		UploadRoutePageBinding ui = screen.uiBinding;
		// A null binding throws the uninitialized-property exception for ui; the throw null after
		// it is never reached.
		if (ui == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		SeekBar seekBar = ui.addStepSeekBar;
		// The progress is read back after it is set because SeekBar clamps it to its max. At the
		// max, the marker stays where it is.
		seekBar.setProgress(seekBar.getProgress() + 1);
		UploadRoutePageBinding currentUi = screen.uiBinding;
		if (currentUi == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		screen.moveNewStepMarkerTo(currentUi.addStepSeekBar.getProgress());
	}
}
