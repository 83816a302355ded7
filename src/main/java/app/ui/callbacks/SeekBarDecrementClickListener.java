/*
 * Moves the add-step seek bar back by one step and moves the new step marker to the bar's
 * resulting progress.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.SeekBar;

public final class SeekBarDecrementClickListener implements View.OnClickListener {
    public final UploadRoutePageFragment fragment;

    public SeekBarDecrementClickListener(UploadRoutePageFragment fragment){
        this.fragment = fragment;
    }

    @Override public final void onClick(View view) {
        SeekBar seekBar = fragment.uiBinding.addStepSeekBar;
        seekBar.setProgress(seekBar.getProgress() - 1);
        // The progress is read back after it is set because SeekBar clamps values to its range. At
        // the minimum, the marker stays where it is.
        fragment.moveNewStepMarkerTo(fragment.uiBinding.addStepSeekBar.getProgress());
    }
}
