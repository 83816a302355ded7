/*
 * Shows a maintenance message on UploadRouteActivity using the type of the given Maintenance, with
 * null as the middle argument to showMessage. The maintenance must be non-null, because its type
 * is read when run executes.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Maintenance;

public final class UploadRouteMaintenanceRunnable implements Runnable {
    public final UploadRouteActivity activity;
    public final Maintenance maintenance;
    public UploadRouteMaintenanceRunnable(UploadRouteActivity activity, Maintenance maintenance) {
        this.activity = activity;
        this.maintenance = maintenance;
    }

    @Override
    public final void run() {
        UploadRouteActivity activity = this.activity;
        Maintenance $maintenance = maintenance;
        activity.showMessage(UploadRouteActivity.MessageType.MAINTENANCE, null, $maintenance.getType());
    }
}
