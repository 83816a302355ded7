/*
 * Background sign-up job. It first asks the API for a current maintenance window; if one exists,
 * it posts a maintenance message to the UI instead of signing up. Otherwise it sends the form
 * fields, plus the temporary photo if present, to the API and posts SignUpDoneRunnable on success.
 * Any exception goes to showError with SHOW_SIGN_UP_FORM.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;
import com.at.prironor.model.entity.Maintenance;

import java.io.FileInputStream;

import app.prironor.api.PrironorApi;

public final class SignUpSubmitTask implements Runnable {
    public final SignInUpActivity activity;

    public final String username;

    public final String email;

    public final String password;

    @Override
    public final void run() {
        try {
            Maintenance maintenance = PrironorApi.getCurrentMaintenance(activity);
            if (maintenance != null) {
                String message;
                // Every maintenance type other than MAP_UPDATE and API_UPDATE falls back to the
                // unknown message.
                switch (maintenance.getType()) {
                    case MAP_UPDATE:
                        message = activity.getString(R.string.ui_message_maintenance_active_message_map_update);
                        break;
                    case API_UPDATE:
                        message = activity.getString(R.string.ui_message_maintenance_active_message_api_update);
                        break;
                    default:
                        message = activity.getString(R.string.ui_message_maintenance_active_message_unknown);
                        break;
                }
                activity.runOnUiThread(new SignInUpMaintenanceRunnable(activity, message));
            } else {
                FileInputStream stream = null;
                if (activity.tmpPhotoFile.exists()) {
                    stream = new FileInputStream(activity.tmpPhotoFile);
                }
                PrironorApi.signUp(activity, username, email, password, stream);
                activity.runOnUiThread(new SignUpDoneRunnable(activity));
            }
        } catch (Exception e) {
            // Unlike the other outcomes, this call is not wrapped in runOnUiThread, so it runs on
            // the worker thread.
            activity.showError(e, SignInUpActivity.AuthScreen.SHOW_SIGN_UP_FORM);
        }
    }

    public SignUpSubmitTask(SignInUpActivity activity, String username, String email, String password) {
        super();
        this.activity = activity;
        this.username = username;
        this.email = email;
        this.password = password;
    }
}
