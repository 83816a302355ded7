/*
 * Click handler that closes the offline-map-source activity and reports RESULT_CANCELED to
 * whichever caller started it for a result.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.at.prironor.activity.HandleOfflineMapSourceActivity;

public final class CancelActivityClickListener implements View.OnClickListener {
    public final HandleOfflineMapSourceActivity activity;

    public CancelActivityClickListener(HandleOfflineMapSourceActivity handleOfflineMapSourceActivity) {
        this.activity = handleOfflineMapSourceActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        // The result is set before finish() so the cancellation is what the caller receives.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
