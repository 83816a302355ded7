package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R$string;
import com.at.prironor.activity.SignInUpActivity;

public final class SignInResendClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    public SignInResendClickListener(SignInUpActivity activity){
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        // String.valueOf turns a null text into "null" rather than throwing.
        String email = String.valueOf(activity.getUi().signInCard.emailEditText.getText());
        activity.showLoading(R$string.sign_in_up_activity_sign_in_card_resend_confirmation_email);
        // INVISIBLE hides the button while loading but keeps its space, so the layout does not
        // shift.
        activity.getUi().signInCard.resendConfirmationEmailButton.setVisibility(View.INVISIBLE);
        e.b0.s.N(300, new ResendConfirmationEmailRunnable(activity, email));
    }
}
