/*
 * When run, shows the sign-in screen's maintenance message. The screen has a cloud-off icon, the
 * maintenance title and the given message text. It also has a back button with a check icon, the
 * FINISH_AFTER_SIGN_UP screen value and a final argument of false.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class SignInUpMaintenanceRunnable implements Runnable {
    public final SignInUpActivity activity;
    public final String message;

    public SignInUpMaintenanceRunnable(SignInUpActivity activity, String message){
        this.activity = activity;
        this.message = message;
    }

    @Override public final void run() {
        activity.showMessage(R.drawable.ic_cloud_off_grey_big,
                R.string.ui_message_maintenance_active_title, message,
                R.string.sign_in_up_activity_message_button_back, R.drawable.ic_check_circle_light,
                SignInUpActivity.AuthScreen.FINISH_AFTER_SIGN_UP, false);
    }
}
