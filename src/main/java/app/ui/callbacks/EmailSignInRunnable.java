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

    /**
     * Sends the sign-in email, and only on success posts the sent confirmation to the UI thread.
     * Any exception goes to handleError, which returns to the sign-in form.
     */
    @Override
    public final void run() {
        SignInUpActivity this$0 = activity;
        String $email = email;
        try {
            PrironorApi.resendConfirmationEmail(this$0, $email);
            this$0.runOnUiThread(new ShowEmailSentRunnable(this$0));
        } catch (Exception e) {
            this$0.showError(e, SignInUpActivity.AuthScreen.SHOW_SIGN_IN_FORM);
        }
    }
}
