/*
 * Shows a long toast saying that signing out from all devices failed. It is a Runnable so that it
 * can be posted to the UI thread, where toasts must be created.
 */
package app.ui.callbacks;

import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.UserProfileActivity;

public final class SignOutErrorToastTask implements Runnable {
    public final UserProfileActivity activity;

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.user_profile_activity_sign_out_from_all_devices_error_toast, Toast.LENGTH_LONG).show();
    }

    public SignOutErrorToastTask(UserProfileActivity activity) {
        super();
        this.activity = activity;
    }
}
