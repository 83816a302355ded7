/*
 * Cancel button of the WMS map source screen, which ends the activity with a cancelled result.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.at.prironor.activity.AddWMSMapSourceActivity;

public final class AddWMSCancelClickListener implements View.OnClickListener {
    public final AddWMSMapSourceActivity activity;

    public AddWMSCancelClickListener(AddWMSMapSourceActivity wmsActivity) {
        activity = wmsActivity;
    }

    @Override
    public final void onClick(View v) {
        // Finishes without saving anything; the sample tile stays in the temp directory.
        activity.setResult(Activity.RESULT_CANCELED);
        // setResult is called before finish so the caller receives RESULT_CANCELED.
        activity.finish();
    }
}
