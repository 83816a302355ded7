/*
 * Checks for an active maintenance before an upload and reports the outcome on the UI thread. An
 * active maintenance is shown through UploadRouteMaintenanceRunnable; otherwise the given callback
 * runs.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Maintenance;

import app.prironor.api.PrironorApi;
import kotlin.Unit;

public final class MaintenanceCheckRunnable implements Runnable
{
	public final UploadRouteActivity activity;
	public final Runnable callback;

	public MaintenanceCheckRunnable(UploadRouteActivity activity, Runnable callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		try {
			Maintenance maintenance = PrironorApi.getCurrentMaintenance(activity);
			Unit result;
			if (maintenance == null) {
				result = null;
			} else {
				activity.runOnUiThread(new UploadRouteMaintenanceRunnable(activity, maintenance));
				result = Unit.INSTANCE;
			}
			// No maintenance in progress: go on with the callback
			if (result == null) {
				activity.runOnUiThread(new CallbackRunnable(callback));
			}
		} catch (Exception e) {
			// If the check itself throws, the error is printed and the callback still runs, so a
			// failed check does not block the upload.
			e.printStackTrace();
			activity.runOnUiThread(new CallbackRunnable2(callback));
		}
	}
}
