/*
 * Handles the answer from a publish confirmation dialog on the user routes screen. Only a positive
 * click that carries extra data publishes the route at the stored list position. It passes the
 * publish error toast text to changeRouteState.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.gallery.RoutePreviewsAdapter;
import app.ui.dialog.report.ButtonDialogFragment;
import com.at.prironor.R;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RoutePreview;

import kotlin.jvm.internal.Intrinsics;

public final class RoutePublishResultListener implements FragmentResultListener {
  public final UserRoutesManagementActivity activity;
  
  public RoutePublishResultListener(UserRoutesManagementActivity activity) {
       this.activity = activity;
   }
  
  @Override
  public final void onFragmentResult(String requestKey, Bundle bundle) {
    UserRoutesManagementActivity activity = this.activity;
    Intrinsics.checkNotNullParameter(activity, "this$0");
    Intrinsics.checkNotNullParameter(requestKey, "$noName_0");
    Intrinsics.checkNotNullParameter(bundle, "bundle");
    // The clicked button must be present; a null type throws before anything else is checked.
    ButtonDialogFragment.ButtonType result = (ButtonDialogFragment.ButtonType)bundle.getSerializable("RESULT_CLICKED_BUTTON");
    Intrinsics.checkNotNullExpressionValue(result, "getClickedButtonType(bundle)");
    Bundle data = bundle.getBundle("RESULT_EXTRA_DATA");
    // Other buttons, or a dialog without extra data, leave the routes unchanged.
    if (result == ButtonDialogFragment.ButtonType.POSITIVE && data != null) {
      // The position is the index stored with the dialog and must still match the adapter's list;
      // for example, position 2 selects the third preview.
      int position = data.getInt("position");
      RoutePreviewsAdapter routePreviewsAdapter = activity.routePreviewsAdapter;
      if (routePreviewsAdapter != null) {
        RoutePreview routePreview = (RoutePreview)routePreviewsAdapter.routePreviews.get(position);
        Intrinsics.checkNotNullExpressionValue(routePreview, "routePreviewsAdapter.routePreviews[position]");
        activity.changeRouteState(routePreview, Route.PublicationState.PUBLISHED, R.string.user_routes_management_activity_publish_route_error_toast);
      } else {
        // An adapter that was never set throws here instead of the click being ignored.
        Intrinsics.throwUninitializedPropertyAccessException("routePreviewsAdapter");
        throw null;
      } 
    } 
  }
}
