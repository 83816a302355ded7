/*
 * Shows the profile edition success message with the bold check icon and the string close as its
 * last argument. As a Runnable, the message can be posted to run as a task.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.UserProfileEditionActivity;

public final class ProfileSaveSuccessRunnable implements Runnable
{
	public final UserProfileEditionActivity activity;

	public ProfileSaveSuccessRunnable(UserProfileEditionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.showMessage(R.string.user_profile_edition_message_title_success,
				R.string.user_profile_edition_message_description_success, R.drawable.ic_check_bold_grey_big, "close");
	}
}
