/*
 * Click listener that, on each click, has the information screen start its support-contact email.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.InformationActivity;

public final class InformationRetryListener implements View.OnClickListener {
  public final InformationActivity activity;
  
  public InformationRetryListener(InformationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View it) {
    (this.activity).sendContactSupportEmail();
  }
}
