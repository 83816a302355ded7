/*
 * Signs the user out through PrironorApi, passing the two flags unchanged, and then refreshes the
 * profile screen. A false return posts SignOutErrorToastTask to the UI thread, while an exception
 * is only printed. UserProfileRefreshRunnable is posted in every case.
 */
package app.ui.callbacks;

import app.prironor.api.PrironorApi;
import com.at.prironor.activity.UserProfileActivity;

/**
 * Runs when the app has to sync user profile with remote
 */
public final class UserProfileSyncRunnable implements Runnable {
    /**
     * The user profile activity
     */
    public final UserProfileActivity activity;
    /**
     * First boolean flag
     */
    public final boolean first;
    /**
     * Second boolean flag
     */
    public final boolean second;

    /**
     * Default constructor, saves boolean flags and the activity
     *
     * @param activity The user profile activity
     * @param first The first boolean flag
     * @param second The second boolean flag
     */
    public UserProfileSyncRunnable(UserProfileActivity activity, boolean first, boolean second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        try {
            // Only a false return shows the error toast; an exception skips the toast and is only
            // printed as a stack trace.
            if (!PrironorApi.signOut(activity, first, second)) {
                activity.runOnUiThread(new SignOutErrorToastTask(activity));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // This call sits outside the try, so a failed or thrown sign out still refreshes the
        // profile.
        activity.runOnUiThread(new UserProfileRefreshRunnable(activity));
    }
}
