/*
 * Validates the sign-up form of SignInUpActivity on click. When every check passes, it shows
 * progress, hides the form frame and, after 300 ms, schedules SignUpThreadRunnable with the
 * username, email and password. Each failing check sets its own error message on the matching
 * input layout.
 */
package app.ui.callbacks;

import android.util.Patterns;
import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

import app.prironor.api.PrironorApi;

import kotlin.text.StringsKt;

public final class SignUpClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;
    public SignUpClickListener(SignInUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SignInUpActivity this$0 = activity;
        shared.utils.CommonUtils.hideKeyboard(this$0);
        // String.valueOf turns a null getText() result into the text "null", so none of these four
        // strings is ever null.
        String username = String.valueOf(this$0.getUi().footerSection.usernameInput.getText());
        String email = String.valueOf(this$0.getUi().footerSection.emailInput.getText());
        String password = String.valueOf(this$0.getUi().footerSection.passwordInput.getText());
        String confirmPassword = String.valueOf(this$0.getUi().footerSection.passwordConfirmationInput.getText());

        // every check runs so that all errors are shown at once
        boolean valid = true;
        // Whitespace-only names count as blank and fail.
        if (StringsKt.isBlank(username)) {
            valid = false;
            this$0.getUi().footerSection.usernameLayout.setError(this$0.getString(R.string.sign_in_up_activity_sign_up_card_sign_up_error_empty_username)); this$0.getUi()
                    .footerSection.usernameLayout.setErrorEnabled(true);
        }
        // For an empty email, this check and the pattern check below both fail on the same layout,
        // and the later setError call decides which message is shown.
        if (email.length() == 0) {
            valid = false;
            this$0.getUi().footerSection.emailLayout.setError(this$0.getString(R.string.sign_in_up_activity_sign_up_card_sign_up_error_empty_email)); this$0.getUi()
                    .footerSection.emailLayout.setErrorEnabled(true);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            this$0.getUi().footerSection.emailLayout.setError(this$0.getString(R.string.sign_in_up_activity_sign_up_card_sign_up_error_invalid_email)); this$0.getUi()
                    .footerSection.emailLayout.setErrorEnabled(true);
        }
        // The mismatch error goes on the confirmation layout and the strength error on the
        // password layout, so both can show at once.
        if (!password.equals(confirmPassword)) {
            valid = false;
            this$0.getUi().footerSection.passwordConfirmationLayout.setError(this$0.getString(R.string.sign_in_up_activity_sign_up_card_sign_up_error_passwords_mismatch)); this$0.getUi()
                    .footerSection.passwordConfirmationLayout.setErrorEnabled(true);
        }
        // Only the first password is checked for strength; the rules belong to
        // PrironorApi.isValidPassword.
        if (!PrironorApi.isValidPassword(password)) {
            valid = false;
            this$0.getUi().footerSection.passwordLayout.setError(this$0.getString(R.string.sign_in_up_activity_sign_up_card_sign_up_error_weak_password)); this$0.getUi()
                    .footerSection.passwordLayout.setErrorEnabled(true);
        }

        if (valid) {
            this$0.showProgress(R.string.sign_in_up_activity_sign_in_card_signing_up_label);
            // INVISIBLE hides the form but keeps its layout space while the progress is shown; the
            // 300 passed to postDelayed2 below is the delay before the sign-up starts.
            this$0.getUi().footerSection.formFrame.setVisibility(View.INVISIBLE);

            // start the sign-up after a short delay
            shared.utils.CommonUtils.postDelayed2(300, new SignUpThreadRunnable(this$0, username, email, password));
        }
    }
}
