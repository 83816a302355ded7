/*
 * Opens Google sign-in on click: it hides the keyboard, takes the sign-in intent from the
 * activity's GoogleSignInClient and launches it through the activity's result launcher, which
 * receives the outcome.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.SignInUpActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    public GoogleSignInClickListener( SignInUpActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        // The keyboard is hidden first so it does not stay over the sign-in screen.
        shared.utils.CommonUtils.hideKeyboard( activity );
        androidx.activity.result.ActivityResultLauncher<Intent> launcher = activity.getSignInLauncher();
        com.google.android.gms.auth.api.signin.GoogleSignInClient client = activity.googleSignInClient;
        Intent intent = client.getSignInIntent();
        launcher.launch( intent, null );
    }
}
