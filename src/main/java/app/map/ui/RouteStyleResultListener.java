/*
 * Receives the result of the polyline style dialog and updates the currently selected
 * multi-polyline from the returned values.
 */
package app.map.ui;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import app.ui.dialog.PolylineAttributesDialog;
import app.kml.icon.MultiPolylineOverlay;

public final class RouteStyleResultListener implements FragmentResultListener {
  public final MapController routeFragment;

  public RouteStyleResultListener(MapController mapFragment) {
    routeFragment = mapFragment;
  }

  @Override
  public final void onFragmentResult(String requestKey, Bundle bundle) {
    MapController mapFragment = this.routeFragment;

    // Both values are read with getInt, so an absent key gives 0.
    int color = bundle.getInt("RESULT_COLOR");
    double width = bundle.getInt("RESULT_WIDTH");

    MultiPolylineOverlay polyStyle = mapFragment.selectedMultiPolyline;
    // When no multi-polyline is selected, the result is dropped and nothing changes.
    if (polyStyle != null) {
      polyStyle.setOpacity(width + 4);
      polyStyle.setWidth(color);
    }
  }
}
