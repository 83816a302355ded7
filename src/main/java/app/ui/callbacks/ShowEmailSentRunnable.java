/*
 * Shows the sign-in screen message announcing that a confirmation email was sent. The message has
 * a check icon and a sign-in button with a key icon, and the button leads to the sign-in form. It
 * calls showMessage, which changes views, so it belongs on the UI thread.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

/**
 * Shows the message telling that the confirmation email was sent
 */
public final class ShowEmailSentRunnable implements Runnable {
    /**
     * The sign in / sign up activity
     */
    public final SignInUpActivity activity;

    /**
     * The default constructor
     *
     * @param activity The sign in / sign up activity
     */
    public ShowEmailSentRunnable(SignInUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The description is resolved to a string here, while the title and the button label go to
        // showMessage as resource ids.
        String description = activity.getString(
                R.string.sign_in_up_activity_sign_in_card_confirmation_email_sent_message_description);
        activity.showMessage(R.drawable.ic_check_bold_grey_big,
                R.string.sign_in_up_activity_sign_in_card_confirmation_email_sent_message_title, description,
                R.string.sign_in_up_activity_sign_in_card_sign_in_button, R.drawable.ic_key_light,
                SignInUpActivity.AuthScreen.SHOW_SIGN_IN_FORM, false);
    }
}
