/*
 * When run, finishes the sign-in activity with result code 10.
 */
package app.ui.callbacks;

import com.at.prironor.activity.SignInUpActivity;

public final class SignInDoneAction implements Runnable {
    public final SignInUpActivity activity;

    public SignInDoneAction(SignInUpActivity activity){
        this.activity = activity;
    }

    @Override public final void run() {
        activity.finishWithResult(10);
    }
}
