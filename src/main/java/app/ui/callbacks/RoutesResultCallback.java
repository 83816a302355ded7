/*
 * Activity result callback that reloads the route list whenever the launched screen returns. It
 * ignores the result code and data, so a cancel also triggers a reload.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.UserRoutesManagementActivity;

public final class RoutesResultCallback implements ActivityResultCallback<ActivityResult> {
    public final UserRoutesManagementActivity activity;

    public final void onActivityResult(ActivityResult obj) {
        UserRoutesManagementActivity userRoutesManagementActivity = this.activity;
        ActivityResult activityResult = obj;
        userRoutesManagementActivity.reloadRoutes();
    }

    public RoutesResultCallback(UserRoutesManagementActivity userRoutesManagementActivity) {
        this.activity = userRoutesManagementActivity;
    }
}
