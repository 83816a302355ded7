package app.ui.callbacks;

import app.prironor.api.PrironorApi;
import app.prironor.api.SignInProvider;
import com.at.prironor.activity.SignInUpActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * This task handles the result of a Google sign in request
 */
public final class GoogleSignInResultRunnable implements Runnable {
    /**
     * The above activity result
     */
    public final e.a.e.a result;
    /**
     * The sign in / sign up activity
     */
    public final SignInUpActivity activity;

    /**
     * The default constructor
     *
     * @param result The above activity result
     * @param activity The sign in / sign up activity
     */
    public GoogleSignInResultRunnable(e.a.e.a result, SignInUpActivity activity) {
        this.result = result;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SignInUpActivity.ButtonAction retryAction = SignInUpActivity.ButtonAction.SHOW_SIGN_IN_FORM;
        try {
            f.e.b.a.k.q<GoogleSignInAccount> task = f.b.b.d.c.C(result.j);
            GoogleSignInAccount account = task.d(f.e.b.a.c.l.b_2.class);
            String token = "";
            if (account != null && account.k != null) {
                token = account.k;
            }
            activity.googleSignInClient.d();
            PrironorApi.signIn(activity, SignInProvider.GOOGLE, token);
            activity.runOnUiThread(new SignInSuccessRunnable(activity));
        } catch (f.e.b.a.c.l.b_2 exception) {
            // 12501: the sign in was cancelled
            if (exception.i.o == 12501) {
                activity.runOnUiThread(new SignInCancelledRunnable(activity));
            } else {
                activity.showError(exception, retryAction);
            }
        } catch (Exception exception) {
            activity.showError(exception, retryAction);
        }
    }
}
