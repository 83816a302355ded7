/*
 * Activity-result callback that reloads the user in UserProfileActivity whenever a launched
 * activity returns, whatever its result code or data.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.UserProfileActivity;

public final class UserProfileResultCallback implements ActivityResultCallback<ActivityResult> {
    
    public final UserProfileActivity activity;
    
    public UserProfileResultCallback(final UserProfileActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onActivityResult(final ActivityResult result) {
        activity.loadUser();
    }
    
}
