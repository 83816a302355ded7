package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

/**
 * Shows the sign-in error screen with a retry action.
 */
public final class ShowErrorRunnable implements Runnable {
    
    public final SignInUpActivity activity;
    public final int imageResourceId;
    public final String message;
    public final SignInUpActivity.AuthScreen action;
    public final boolean showResendEmailButton;
    
    public ShowErrorRunnable(final SignInUpActivity activity,
                             final int imageResourceId,
                             final String message,
                             final SignInUpActivity.AuthScreen action,
                             final boolean showResendEmailButton) {
        this.activity = activity;
        this.imageResourceId = imageResourceId;
        this.message = message;
        this.action = action;
        this.showResendEmailButton = showResendEmailButton;
    }
    
    @Override
    public void run() {
        // The .i fields are read when the task runs, not when it is built, so changes made to the
        // holders before then are shown. message.i must hold a String.
        activity.showMessage(imageResourceId,
                R.string.sign_in_up_activity_message_error_title,
                message,
                R.string.common_retry,
                R.drawable.ic_refresh_light,
                action,
                showResendEmailButton);
    }
    
}
