/*
 * Starts resending the confirmation email. It takes the text of firstNameInput as the email, shows
 * a progress message and hides the message button. It then passes SignInEmailRunnable to
 * postDelayed2 with a delay of 300.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class SignInResendClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    public SignInResendClickListener(SignInUpActivity activity){
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        // String.valueOf turns a null text into the string "null" rather than throwing.
        String email = String.valueOf(activity.getUi().headerSection.firstNameInput.getText());
        activity.showProgress(R.string.sign_in_up_activity_sign_in_card_resend_confirmation_email);
        activity.getUi().messageButton.setVisibility(View.INVISIBLE);
        shared.utils.CommonUtils.postDelayed2(300, new SignInEmailRunnable(activity, email));
    }
}
