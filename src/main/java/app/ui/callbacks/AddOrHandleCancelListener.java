/*
 * Click handler tied to the map source screen it was built for. Each click reports a canceled
 * result to the screen that started it, then closes it.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

/**
 * Cancel button: ends the screen with RESULT_CANCELED.
 */
public final class AddOrHandleCancelListener implements View.OnClickListener {
  public final AddOrHandleXYZMapSourceActivity activity;
  
  public AddOrHandleCancelListener(AddOrHandleXYZMapSourceActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View it) {
    (this.activity).setResult(Activity.RESULT_CANCELED);
    // The result is set before finish so the caller receives the canceled code.
    this.activity.finish();
  }
}
