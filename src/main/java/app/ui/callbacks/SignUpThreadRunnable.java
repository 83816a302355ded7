/*
 * Holds the sign-up form values and, when run, starts a new Thread that runs SignUpSubmitTask with
 * them, so the submission happens away from the thread that ran this runnable; each run starts
 * another thread.
 */
package app.ui.callbacks;

import com.at.prironor.activity.SignInUpActivity;

public final class SignUpThreadRunnable implements Runnable {
    public final SignInUpActivity activity;

    public final String username;

    public final String email;

    public final String password;

    public SignUpThreadRunnable( SignInUpActivity activity,
                                 String username,
                                 String email,
                                 String password ) {
        this.activity = activity;
        this.username = username;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void run() {
        new Thread( new SignUpSubmitTask( activity, username, email, password ) ).start();
    }
}
