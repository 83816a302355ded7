/*
 * Validates the sign-in form when its button is clicked. If both fields are filled, it shows
 * progress, hides the button and starts the sign-in after a delay. The email is read from the
 * header section's firstNameInput field and the password from its lastNameInput field.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;
import com.google.android.material.textfield.TextInputLayout;

import shared.utils.CommonUtils;

public final class SignInValidationListener implements View.OnClickListener
{
	public final SignInUpActivity activity;

	public SignInValidationListener(SignInUpActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		CommonUtils.hideKeyboard(activity);
		String email = String.valueOf(activity.getUi().headerSection.firstNameInput.getText());
		String password = String.valueOf(activity.getUi().headerSection.lastNameInput.getText());
		// Both fields are checked before deciding, so each empty field gets its own error in the
		// same click.
		boolean hasError;
		if (email.length() == 0) {
			TextInputLayout emailLayout = activity.getUi().headerSection.firstNameLayout;
			emailLayout.setError(activity.getString(R.string.sign_in_up_activity_sign_in_card_sign_in_error_empty_email)); emailLayout
					.setErrorEnabled(true);
			hasError = true;
		} else {
			hasError = false;
		}
		// This check only ever sets hasError to true and never clears it, so an empty email still
		// blocks the sign-in.
		if (password.length() == 0) {
			TextInputLayout passwordLayout = activity.getUi().headerSection.lastNameLayout;
			passwordLayout.setError(activity.getString(R.string.sign_in_up_activity_sign_in_card_sign_in_error_empty_password)); passwordLayout
					.setErrorEnabled(true);
			hasError = true;
		}
		if (!hasError) {
			activity.showProgress(R.string.sign_in_up_activity_sign_in_card_signing_in_label);
			activity.getUi().headerSection.saveButton.setVisibility(View.INVISIBLE);
			// The sign-in continues in SignInThreadRunnable, which carries the entered email and
			// password and is posted through postDelayed2 with a delay of 300.
			CommonUtils.postDelayed2(300, new SignInThreadRunnable(activity, email, password));
		}
	}
}
