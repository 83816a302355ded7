/*
 * Runnable that shows the generic unknown-error message on the profile edition screen, so the
 * error report can be posted as a task.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.UserProfileEditionActivity;

public final class UserProfileErrorRunnable implements Runnable {
    public final UserProfileEditionActivity activity;

    public UserProfileErrorRunnable(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showErrorMessage(R.string.user_profile_edition_message_error_unknown);
    }
}
