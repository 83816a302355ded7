/*
 * Activity result callback that ignores both the result code and the returned data and always
 * tells the main activity to refresh all of its delegates. Any activity launched with this
 * callback triggers that full refresh when it returns, even if it was cancelled.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import androidx.annotation.NonNull;

import com.at.prironor.activity.MainActivity2;

public final class MainActivityResultListener implements ActivityResultCallback<ActivityResult>
{
    @NonNull private final MainActivity2 activity;

    public MainActivityResultListener(@NonNull MainActivity2 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result_)
    {
        MainActivity2 activity = this.activity;
        activity.refreshAllDelegates();
    }
}
