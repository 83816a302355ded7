/*
 * Handles the return from a launched settings screen. Whatever result code or data comes back, it
 * checks whether the app is now exempt from battery optimisation. If it is, location tracking
 * starts through the activity's user-location delegate; if not, a refusal toast is shown.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

public final class BatteryOptimisationResultListener implements ActivityResultCallback<ActivityResult>
{
    @NonNull private final MainActivity2 activity;

    public BatteryOptimisationResultListener(@NonNull MainActivity2 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result_)
    {
        MainActivity2 activity = this.activity;
        System.out.println((Object)"androidBatteryOptimisationSettingsActivityResult");

        // Tracking starts only when CommonUtils.isIgnoringBatteryOptimizations(activity) is true;
        // otherwise a long toast is shown and tracking stays off.
        if (shared.utils.CommonUtils.isIgnoringBatteryOptimizations(activity))
        {
            activity.getUserLocationDelegate().startTracking();
        }
        else
        {
            Toast.makeText(activity, R.string.main_activity_start_tracking_doze_whitelist_needed_dialog_refused_toast, Toast.LENGTH_LONG).show();
        }
    }
}
