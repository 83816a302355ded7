/*
 * Queries PrironorApi for the current maintenance record. If one is returned, it posts
 * MaintenanceRunnable with that record to the UI thread. A null result does nothing, and any
 * exception is only printed.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserProfileEditionActivity;
import com.at.prironor.model.entity.Maintenance;

import app.prironor.api.PrironorApi;

public final class ProfilePhotoLoadRunnable implements Runnable {
    public final UserProfileEditionActivity activity;
    public ProfilePhotoLoadRunnable(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        UserProfileEditionActivity activity = this.activity;

        try {
            Maintenance maintenance = PrironorApi.getCurrentMaintenance(activity);
            if (maintenance != null) {
                activity.runOnUiThread(new MaintenanceRunnable(activity, maintenance));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
