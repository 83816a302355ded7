/*
 * Turns a failed profile update into a message on the profile edition screen. The runnable holds
 * the exception and the activity and maps each recognised error code to its own message or screen.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.UserProfileEditionActivity;
import com.at.prironor.model.entity.Maintenance;

import app.prironor.api.PrironorApi.ApiException;
import app.prironor.api.PrironorApi.ErrorCode;

public final class ProfileUpdateResultRunnable implements Runnable {
    public final ApiException result;
    public final UserProfileEditionActivity activity;

    @Override
    public final void run() {
        ApiException result = this.result;
        UserProfileEditionActivity activity = this.activity;
        // An unreachable server counts as no internet only when the device also reports no
        // network. With a network available, it falls through the chain below to the unknown-error
        // message and a printed stack trace.
        if (result.errorCode == ErrorCode.SERVER_UNREACHABLE && !shared.utils.CommonUtils.isNetworkAvailable(activity)) {
            activity.showMessage(R.string.user_profile_edition_message_title_no_internet_access, R.string.user_profile_edition_message_description_no_internet_access, R.drawable.ic_cactus_grey_big, "retry");
        } else {
            ErrorCode errorCode = result.errorCode;
            if (errorCode == ErrorCode.MAINTENANCE_ACTIVE) {
                // The error code does not say which maintenance applies, so UNKNOWN is passed.
                activity.showMaintenanceMessage(Maintenance.Type.UNKNOWN);
            } else if (errorCode == ErrorCode.INVALID_CREDENTIALS) {
                activity.showErrorMessage(R.string.user_profile_edition_message_error_invalid_credential);
            } else if (errorCode == ErrorCode.EMPTY_USERNAME) {
                activity.showErrorMessage(R.string.user_profile_edition_message_error_empty_username);
            } else if (errorCode == ErrorCode.UNABLE_TO_UPDATE_AVATAR) {
                activity.showErrorMessage(R.string.user_profile_edition_message_error_unable_to_update_avatar);
            } else {
                activity.showErrorMessage(R.string.user_profile_edition_message_error_unknown);
                result.printStackTrace();
            }
        }
    }

    public ProfileUpdateResultRunnable(ApiException exc, UserProfileEditionActivity userProfileEditionActivity) {
        this.result = exc;
        this.activity = userProfileEditionActivity;
    }
}
