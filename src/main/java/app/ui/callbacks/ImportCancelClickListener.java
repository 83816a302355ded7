/*
 * Click handler that closes the offline map source import screen and reports RESULT_CANCELED to
 * the activity that started it for a result.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.at.prironor.activity.ImportOfflineMapSourceActivity;

public final class ImportCancelClickListener implements View.OnClickListener {
    public final ImportOfflineMapSourceActivity activity;
    public ImportCancelClickListener(ImportOfflineMapSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The result code has to be set before finish so that it is delivered to the caller.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
