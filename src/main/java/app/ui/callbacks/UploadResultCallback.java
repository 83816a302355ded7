/*
 * Activity result callback for the upload route screen. It ignores the returned result and
 * rechecks the user's sign-in state through checkIfUserIsSignedInAndShowUiAccordingly, with a null
 * argument.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.UploadRouteActivity;

public final class UploadResultCallback implements ActivityResultCallback<ActivityResult> {
    public final UploadRouteActivity activity;

    @Override
    public final void onActivityResult(ActivityResult result) {
        activity.checkIfUserIsSignedInAndShowUiAccordingly(null);
    }

    public UploadResultCallback(UploadRouteActivity activity) {
        super();
        this.activity = activity;
    }
}
