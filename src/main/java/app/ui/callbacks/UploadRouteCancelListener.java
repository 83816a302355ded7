/*
 * Cancel click for the route upload screen. It finishes the screen without setting a result, so
 * the caller sees the platform's default canceled result.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.UploadRouteActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UploadRouteCancelListener implements View.OnClickListener {
  public final UploadRouteActivity activity;
  
  public UploadRouteCancelListener(UploadRouteActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View it) {
    UploadRouteActivity activity = this.activity;
    Intrinsics.checkNotNullParameter(activity, "this$0");
    activity.finish();
  }
}
