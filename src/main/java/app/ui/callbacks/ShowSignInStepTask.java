/*
 * Finishes the sign-in/up activity with result code 11, which the receiver of the result
 * interprets.
 */
package app.ui.callbacks;

import com.at.prironor.activity.SignInUpActivity;

public final class ShowSignInStepTask implements Runnable {
    public final SignInUpActivity activity;

    @Override
    public final void run() {
        activity.finishWithResult(11);
    }

    public ShowSignInStepTask(SignInUpActivity activity) {
        super();
        this.activity = activity;
    }
}
