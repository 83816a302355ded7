/*
 * Deferred task that shows a maintenance message on UserProfileEditionActivity for the type of the
 * Maintenance given at construction.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserProfileEditionActivity;
import com.at.prironor.model.entity.Maintenance;

public final class MaintenanceRunnable implements Runnable {
    
    public final UserProfileEditionActivity activity;
    public final Maintenance maintenance;
    
    public MaintenanceRunnable(final UserProfileEditionActivity activity, final Maintenance maintenance) {
        this.activity = activity;
        this.maintenance = maintenance;
    }
    
    @Override
    public void run() {
        // The type is read when the task runs, not when it is built.
        activity.showMaintenanceMessage(maintenance.getType());
    }
    
}
