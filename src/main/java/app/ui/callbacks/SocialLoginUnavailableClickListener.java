/*
 * Shows a long toast telling the user that social logins are unavailable whenever the attached
 * view is clicked; it changes no state and starts no sign-in.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class SocialLoginUnavailableClickListener implements View.OnClickListener {

    private final SignInUpActivity activity;

    public SocialLoginUnavailableClickListener(SignInUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Warn the user that social logins are unavailable
        SignInUpActivity activity=this.activity;
        Toast.makeText(activity,R.string.sign_in_up_activity_sign_in_card_unavailable_social_logins_toast,Toast.LENGTH_LONG).show();
    }
}
