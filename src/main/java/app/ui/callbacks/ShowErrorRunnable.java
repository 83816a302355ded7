/*
 * Deferred task that shows an error on SignInUpActivity using the image, message, AuthScreen
 * action and resend-email flag given at construction. It adds a fixed error title, a retry button
 * label and a refresh icon.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class ShowErrorRunnable implements Runnable {
    
    public final SignInUpActivity activity;
    public final int imageResourceId;
    public final String message;
    public final SignInUpActivity.AuthScreen action;
    /**
     * Forwarded unchanged; true asks showMessage to include the resend-email button.
     */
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
        // The values shown are the ones passed to the constructor when the task was built.
        activity.showMessage(imageResourceId,
                R.string.sign_in_up_activity_message_error_title,
                message,
                R.string.common_retry,
                R.drawable.ic_refresh_light,
                action,
                showResendEmailButton);
    }
    
}
