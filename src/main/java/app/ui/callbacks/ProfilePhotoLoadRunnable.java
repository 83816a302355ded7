package app.ui.callbacks;

import com.at.prironor.activity.UserProfileEditionActivity;
import com.at.prironor.model.entity.Maintenance;

import app.prironor.api.PrironorApi;

/**
 * Queries the maintenance status and posts MaintenanceRunnable to the UI thread only when there is
 * one. Any exception is only logged.
 */
public final class ProfilePhotoLoadRunnable implements Runnable {
    public final UserProfileEditionActivity activity;
    public ProfilePhotoLoadRunnable(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        UserProfileEditionActivity this$0 = activity;

        try {
            Maintenance maintenance = PrironorApi.getCurrentMaintenance(this$0);
            if (maintenance != null) {
                this$0.runOnUiThread(new MaintenanceRunnable(this$0, maintenance));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
