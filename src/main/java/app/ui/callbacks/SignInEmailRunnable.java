/*
 * Starts email sign-in away from the calling thread: each run creates and starts a new Thread that
 * executes EmailSignInRunnable with the stored activity and email.
 */
package app.ui.callbacks;

import com.at.prironor.activity.SignInUpActivity;

public final class SignInEmailRunnable implements Runnable {
    public final SignInUpActivity activity;

    public final String email;

    public SignInEmailRunnable( SignInUpActivity activity,
                                String email ) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void run() {
        new Thread( new EmailSignInRunnable( activity, email ) ).start();
    }
}
