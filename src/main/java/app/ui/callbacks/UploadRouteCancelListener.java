package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.UploadRouteActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler that closes the upload screen without setting a result.
 */
public final class UploadRouteCancelListener implements View.OnClickListener {
  public final UploadRouteActivity activity;
  
  public UploadRouteCancelListener(UploadRouteActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View it) {
    UploadRouteActivity this$0 = this.activity;
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    this$0.finish();
  }
}
