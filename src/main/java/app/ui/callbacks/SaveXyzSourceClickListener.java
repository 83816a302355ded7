/*
 * Checks the URL template typed for an XYZ map source. If the activity accepts it, the template is
 * stored on the activity's TileSource, parsed, and a TileSizeProbeTask is started on the thread
 * pool. An invalid template instead shows the error text and moves focus back to the field.
 */
package app.ui.callbacks;

import android.os.AsyncTask;
import android.view.View;

import app.map.layers.TileSource;
import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

/**
 * Validates if the url template is correctly given, then saves the source
 */
public final class SaveXyzSourceClickListener implements View.OnClickListener {
    /**
     * The view
     */
    public final AddOrHandleXYZMapSourceActivity activity;

    /**
     * The click listener's constructor
     *
     * @param activity The view
     */
    public SaveXyzSourceClickListener(AddOrHandleXYZMapSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The error is hidden first, so a previous failure does not stay visible once the template
        // passes.
        activity.urlSchemaErrorTextView.setVisibility(View.GONE);
        String urlTemplate = activity.urlSchemaEditText.getText().toString();
        if (!activity.isValidUrlTemplate(urlTemplate)) {
            activity.urlSchemaErrorTextView.setVisibility(View.VISIBLE);
            activity.urlSchemaEditText.requestFocus();
        } else {
            TileSource mapSource = activity.mapSource;
            mapSource.urlSchema = urlTemplate;
            // The template is assigned before parseUrlTemplate runs, so parsing works on the new
            // text, and the probe task starts only after parsing.
            mapSource.parseUrlTemplate();
            // Running on THREAD_POOL_EXECUTOR lets the probe run in parallel with other AsyncTasks
            // instead of queueing behind them on the default serial executor.
            new TileSizeProbeTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
