/*
 * Validates the profile edition form on click and, if it passes, shows the progress bar and starts
 * a background thread running ProfileUploadTask. The checks run in order and stop at the first
 * failure: a non-blank username, then matching new passwords, then a password that
 * PrironorApi.isValidPassword accepts. Each failure sets an error on the matching input layout.
 */
package app.ui.callbacks;

import android.view.View;

import app.prironor.api.PrironorApi;
import com.at.prironor.R;
import com.at.prironor.activity.UserProfileEditionActivity;

public final class ProfileSaveClickListener2 implements View.OnClickListener {
    private final UserProfileEditionActivity activity;

    public ProfileSaveClickListener2(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UserProfileEditionActivity activity=this.activity;
        String username=String.valueOf(activity.ui.usernameEditText.getText());
        // the other fields are only read when the user chose to change them
        boolean changeCredentials=activity.ui.changePasswordCheckBox.isChecked();
        String email=null;
        String newPassword=null;
        String newPasswordVerify=null;
        // When the box is unchecked, the email and both passwords stay null, which is what
        // ProfileUploadTask then receives, and both password checks below are skipped.
        if(changeCredentials) {
            email=String.valueOf(activity.ui.emailEditText.getText());
            newPassword=String.valueOf(activity.ui.newPasswordEditText.getText());
            newPasswordVerify=String.valueOf(activity.ui.passwordConfirmationEditText.getText());
        }
        // check for username
        if(kotlin.text.StringsKt.isBlank(username)) {
            activity.ui.usernameInputLayout.setError(activity.getString(R.string.user_profile_edition_activity_save_error_empty_username));
            activity.ui.usernameInputLayout.setErrorEnabled(true);
        }
        // the new password and its confirmation must match
        else if(changeCredentials && !java.util.Objects.equals(newPassword, newPasswordVerify)) {
            activity.ui.passwordConfirmationInputLayout.setError(activity.getString(R.string.user_profile_edition_activity_save_error_passwords_mismatch));
            activity.ui.passwordConfirmationInputLayout.setErrorEnabled(true);
        } else if(changeCredentials && !PrironorApi.isValidPassword(newPassword)) {
            activity.ui.newPasswordInputLayout.setError(activity.getString(R.string.user_profile_edition_activity_save_error_weak_password));
            activity.ui.newPasswordInputLayout.setErrorEnabled(true);
        }
        // save the profile in the background
        else {
            activity.showProgressBar();
            // The task gets the email and new password but not the confirmation, which only serves
            // the match check above.
            new Thread(new ProfileUploadTask(activity,username,email,newPassword)).start();
        }
    }
}
