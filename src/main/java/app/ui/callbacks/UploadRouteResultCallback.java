/*
 * Receives, for the main activity, the result of an activity launched through the Activity Result
 * API. Its only possible reaction is to call refreshAllDelegates on the main activity.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.MainActivity2;

public final class UploadRouteResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity2 activity;

    public UploadRouteResultCallback(MainActivity2 activity){
        this.activity = activity;
    }

    @Override public final void onActivityResult(ActivityResult object) {
        ActivityResult result = object;
        // The content is refreshed only when getResultCode() equals 2. Other values are ignored.
        if (result.getResultCode() == 2) {
            activity.refreshAllDelegates();
        }
    }
}
