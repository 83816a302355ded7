/*
 * Resends the account confirmation email for the given address through PrironorApi, then posts
 * ShowEmailSentRunnable to the UI thread once the call returns. Any exception instead goes to the
 * activity's showError, with the sign-in form as the screen to return to.
 */
package app.ui.callbacks;

import com.at.prironor.activity.SignInUpActivity;

import app.prironor.api.PrironorApi;

public final class EmailSignInRunnable implements Runnable {
    public final SignInUpActivity activity;
    public final String email;
    public EmailSignInRunnable(SignInUpActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void run() {
        SignInUpActivity activity = this.activity;
        String $email = email;
        try {
            PrironorApi.resendConfirmationEmail(activity, $email);
            activity.runOnUiThread(new ShowEmailSentRunnable(activity));
        } catch (Exception e) {
            activity.showError(e, SignInUpActivity.AuthScreen.SHOW_SIGN_IN_FORM);
        }
    }
}
