/*
 * Ends the user profile activity through setResultAndFinish with result code 10 and an empty
 * Intent carrying no extras.
 */
package app.ui.callbacks;

import androidx.annotation.NonNull;

import com.at.prironor.activity.UserProfileActivity;

public final class UserProfileRefreshRunnable implements Runnable
{
    @NonNull private final UserProfileActivity activity;

    public UserProfileRefreshRunnable(@NonNull UserProfileActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.setResultAndFinish(10, new android.content.Intent());
    }
}
