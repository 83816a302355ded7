/*
 * Starts a new thread that runs GoogleSignInResultRunnable on the given activity result. The
 * sign-in result is therefore processed off the thread that runs this task.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;

import com.at.prironor.activity.SignInUpActivity;

public final class StartSignInThreadTask implements Runnable {
    public final ActivityResult authResult;

    public final SignInUpActivity activity;

    @Override
    public final void run() {
        new Thread(new GoogleSignInResultRunnable(authResult, activity)).start();
    }

    public StartSignInThreadTask(ActivityResult authResult, SignInUpActivity activity) {
        super();
        this.authResult = authResult;
        this.activity = activity;
    }
}
