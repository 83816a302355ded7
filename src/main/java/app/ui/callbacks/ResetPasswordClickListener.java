/*
 * Click handler for the reset-password control that only shows a long toast with the
 * reset-password message; it sends no request and leaves the form as it is.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class ResetPasswordClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;
    public ResetPasswordClickListener(SignInUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInUpActivity activity = this.activity;
        Toast.makeText(activity, R.string.sign_in_up_activity_sign_in_card_reset_password_toast, Toast.LENGTH_LONG).show();
    }
}
