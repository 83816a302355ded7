/*
 * Turns the result of a Google sign-in activity into an app sign-in. It extracts the account's ID
 * token, signs the Google client out, calls PrironorApi.socialSignIn, and then posts
 * SignInDoneAction to the UI thread. UI work is posted with runOnUiThread, so run can be called
 * from a background thread. Failures either hide the progress or show an error that offers the
 * sign-in form again.
 */
package app.ui.callbacks;

import app.prironor.api.PrironorApi;
import com.at.prironor.activity.SignInUpActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * This task handles the result of a Google sign in request
 */
public final class GoogleSignInResultRunnable implements Runnable {
    /**
     * The above activity result
     */
    public final androidx.activity.result.ActivityResult result;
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
    public GoogleSignInResultRunnable(androidx.activity.result.ActivityResult result, SignInUpActivity activity) {
        this.result = result;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SignInUpActivity.AuthScreen retryAction = SignInUpActivity.AuthScreen.SHOW_SIGN_IN_FORM;
        try {
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
            // A null account or a null ID token leaves the token empty, and socialSignIn is still
            // called with it.
            String token = "";
            if (account != null && account.getIdToken() != null) {
                token = account.getIdToken();
            }
            // The Google client is signed out before the app sign-in call, so this happens even if
            // socialSignIn then throws.
            activity.googleSignInClient.signOut();
            PrironorApi.socialSignIn(activity, PrironorApi.SocialProvider.GOOGLE, token);
            // Reached only when socialSignIn returns without throwing; any exception it raises
            // goes to the generic catch, which shows an error instead.
            activity.runOnUiThread(new SignInDoneAction(activity));
        } catch (com.google.android.gms.common.api.ApiException exception) {
            // 12501: the sign in was cancelled
            if (exception.getStatusCode() == 12501) {
                activity.runOnUiThread(new HideProgressRunnable(activity));
            } else {
                // Any other ApiException status is shown as an error whose retry action returns to
                // the sign-in form.
                activity.showError(exception, retryAction);
            }
        } catch (Exception exception) {
            activity.showError(exception, retryAction);
        }
    }
}
