/*
 * Handles a click by having AddOrHandleXYZMapSourceActivity run its validation step with a
 * SaveTileSampleRunnable bound to the same activity; runWithValidation decides whether that
 * runnable runs.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

/**
 * ON_CLICK For AddOrHandleXYZMapSourceActivity.
 */
public final class AddXYZMapSourceClickListener implements View.OnClickListener
{
	public final AddOrHandleXYZMapSourceActivity activity;

	public AddXYZMapSourceClickListener(AddOrHandleXYZMapSourceActivity activity)
	{
		this.activity = activity;
	}

	@Override // View.OnClickListener
	public final void onClick(@SuppressWarnings("unused") View v)
	{
		AddOrHandleXYZMapSourceActivity activity = this.activity;
		activity.runWithValidation(new SaveTileSampleRunnable(activity));
	}
}
