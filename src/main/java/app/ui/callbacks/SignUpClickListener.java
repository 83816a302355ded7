package app.ui.callbacks;

import android.util.Patterns;
import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

import app.prironor.api.PrironorApi;

import kotlin.text.StringsKt;

/**
 * Validates the sign-up form. Only when every check passes does it show progress, hide the form
 * and schedule SignUpThreadRunnable.
 */
public final class SignUpClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;
    public SignUpClickListener(SignInUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInUpActivity this$0 = activity;
        int i = SignInUpActivity.REQUEST_NONE;
        e.b0.s.z(this$0);
        String username = String.valueOf(this$0.getUi().signUpCard.usernameInput.getText());
        String email = String.valueOf(this$0.getUi().signUpCard.emailInput.getText());
        String password = String.valueOf(this$0.getUi().signUpCard.passwordInput.getText());
        String confirmPassword = String.valueOf(this$0.getUi().signUpCard.passwordConfirmationInput.getText());

        // every check runs so that all errors are shown at once
        boolean valid = true;
        // The username is only checked for blankness and is passed on untrimmed.
        if (StringsKt.isBlank(username)) {
            valid = false;
            f.a.b.a.a.S(this$0, R.string.sign_in_up_activity_sign_up_card_sign_up_error_empty_username, this$0.getUi().signUpCard.usernameLayout)
                    .signUpCard.usernameLayout.setErrorEnabled(true);
        }
        if (email.length() == 0) {
            valid = false;
            f.a.b.a.a.S(this$0, R.string.sign_in_up_activity_sign_up_card_sign_up_error_empty_email, this$0.getUi().signUpCard.emailLayout)
                    .signUpCard.emailLayout.setErrorEnabled(true);
        }
        // An empty email fails this check too, so its error replaces the empty-email error on the
        // same layout.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            f.a.b.a.a.S(this$0, R.string.sign_in_up_activity_sign_up_card_sign_up_error_invalid_email, this$0.getUi().signUpCard.emailLayout)
                    .signUpCard.emailLayout.setErrorEnabled(true);
        }
        // The mismatch error goes on the confirmation field and the weak-password error on the
        // password field, so both can show together.
        if (!password.equals(confirmPassword)) {
            valid = false;
            f.a.b.a.a.S(this$0, R.string.sign_in_up_activity_sign_up_card_sign_up_error_passwords_mismatch, this$0.getUi().signUpCard.passwordConfirmationLayout)
                    .signUpCard.passwordConfirmationLayout.setErrorEnabled(true);
        }
        if (!PrironorApi.instance.isStrongPassword(password)) {
            valid = false;
            f.a.b.a.a.S(this$0, R.string.sign_in_up_activity_sign_up_card_sign_up_error_weak_password, this$0.getUi().signUpCard.passwordLayout)
                    .signUpCard.passwordLayout.setErrorEnabled(true);
        }

        if (valid) {
            this$0.showProgress(R.string.sign_in_up_activity_sign_in_card_signing_up_label);
            // INVISIBLE rather than GONE keeps the form's space in the layout while progress
            // shows.
            this$0.getUi().signUpCard.signUpForm.setVisibility(View.INVISIBLE);

            // start the sign-up after a short delay
            e.b0.s.N(300, new SignUpThreadRunnable(this$0, username, email, password));
        }
    }
}
