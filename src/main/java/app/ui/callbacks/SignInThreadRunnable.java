/*
 * When run, starts a new thread that executes SignInRunnable with the stored activity, email and
 * password. The sign-in work therefore never runs on the thread that called run(), and each call
 * starts another thread.
 */
package app.ui.callbacks;

import androidx.annotation.NonNull;

import com.at.prironor.activity.SignInUpActivity;

public final class SignInThreadRunnable implements Runnable
{
    @NonNull private final SignInUpActivity activity;
    @NonNull private final String email;
    @NonNull private final String password;

    public SignInThreadRunnable(@NonNull SignInUpActivity activity, @NonNull String email, @NonNull String password)
    {
        super();
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void run()
    {
        // Start the login process in a background thread.
        SignInRunnable signInRunnable = new SignInRunnable(activity, email, password);
        new Thread(signInRunnable).start();
    }
}
