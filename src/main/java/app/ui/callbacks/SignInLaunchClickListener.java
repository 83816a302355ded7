/*
 * On click, opens SignInUpActivity through the upload activity's sign-in launcher, so the sign-in
 * result comes back to that launcher's registered callback.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.SignInUpActivity;
import com.at.prironor.activity.UploadRouteActivity;

public final class SignInLaunchClickListener implements View.OnClickListener {
    public final UploadRouteActivity activity;

    public SignInLaunchClickListener( UploadRouteActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        activity.getSignInLauncher().launch( new Intent( activity, SignInUpActivity.class ), null );
    }
}
