/*
 * Validates the URL template typed on the map source screen. A valid template is stored and parsed
 * on the screen's tile source, and the source is then probed in the background. An invalid one
 * shows the error text and returns focus to the field.
 */
package app.ui.callbacks;

import android.os.AsyncTask;
import android.view.View;

import app.map.layers.TileSource;
import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

public final class AddOrHandleSaveListener implements View.OnClickListener {
  public final AddOrHandleXYZMapSourceActivity activity;
  
  public AddOrHandleSaveListener(AddOrHandleXYZMapSourceActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    AddOrHandleXYZMapSourceActivity this$0 = this.activity;
    // Hidden first so an error left from an earlier click disappears once a template is accepted.
    this$0.urlSchemaErrorTextView.setVisibility(View.GONE);
    String urlSchema = this$0.urlSchemaEditText.getText().toString();
    if (this$0.isValidUrlTemplate(urlSchema)) {
      TileSource mapSource = this$0.mapSource;
      mapSource.urlSchema = urlSchema;
      // Parsing runs after the new schema is stored and before the probe task starts.
      mapSource.parseUrlTemplate();
      (new MapSourceProbeTask(this$0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    } else {
      this$0.urlSchemaErrorTextView.setVisibility(View.VISIBLE);
      this$0.urlSchemaEditText.requestFocus();
    } 
  }
}
