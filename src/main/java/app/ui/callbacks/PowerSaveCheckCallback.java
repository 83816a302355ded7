/*
 * Handles an activity result by rechecking power save mode rather than reading the result itself.
 * If power save is still on, a long toast reports the refusal; otherwise location tracking starts
 * through the user location delegate.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.os.PowerManager;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

public final class PowerSaveCheckCallback implements ActivityResultCallback<ActivityResult> {
   public final MainActivity2 activity;

   @Override
   public final void onActivityResult(ActivityResult result) {
      MainActivity2 activity = this.activity;
      if (((PowerManager) activity.getSystemService("power")).isPowerSaveMode()) {
         Toast.makeText(activity, R.string.main_activity_start_tracking_power_save_mode_active_dialog_refused_toast, Toast.LENGTH_LONG).show();
      } else {
         activity.getUserLocationDelegate().startTracking();
      }
   }

   public PowerSaveCheckCallback(MainActivity2 activity) {
      this.activity = activity;
   }
}
