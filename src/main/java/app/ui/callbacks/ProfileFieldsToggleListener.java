/*
 * Enables or disables the email, new-password and password-confirmation fields together with their
 * input layouts, following the checked state of a compound button.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

import com.at.prironor.activity.UserProfileEditionActivity;

public final class ProfileFieldsToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final UserProfileEditionActivity activity;

    public ProfileFieldsToggleListener(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        UserProfileEditionActivity activity=this.activity;
        activity.ui.emailEditText.setEnabled(isChecked);
        activity.ui.emailInputLayout.setEnabled(isChecked);
        activity.ui.newPasswordEditText.setEnabled(isChecked);
        activity.ui.newPasswordInputLayout.setEnabled(isChecked);
        activity.ui.passwordConfirmationEditText.setEnabled(isChecked);
        activity.ui.passwordConfirmationInputLayout.setEnabled(isChecked);
        // Unchecking also turns off the error display of the three layouts, so messages from an
        // earlier save attempt do not linger on fields the save no longer reads.
        if(!isChecked) {
            activity.ui.emailInputLayout.setErrorEnabled(false);
            activity.ui.newPasswordInputLayout.setErrorEnabled(false);
            activity.ui.passwordConfirmationInputLayout.setErrorEnabled(false);
        }
    }
}
