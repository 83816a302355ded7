package app.map.ui;

import android.os.Bundle;

import app.ui.dialog.PolylineAttributesDialog;
import app.core.map.overlay.PolylineStyle;

public final class RouteStyleResultListener implements e.p.a.j0 {
  public final MapEditDelegate routeFragment;

  public RouteStyleResultListener(MapEditDelegate mapFragment) {
    routeFragment = mapFragment;
  }

  @Override
  public final void a(String noName_0, Bundle bundle) {
    MapEditDelegate mapFragment = this.routeFragment;

    int defaultValue = PolylineAttributesDialog.DEFAULT_VALUE;
    int color = bundle.getInt("RESULT_COLOR");
    // Width arrives as an int and is widened to a double.
    double width = bundle.getInt("RESULT_WIDTH");

    PolylineStyle polyStyle = mapFragment.editedPolyline;
    // Without an edited polyline the result is dropped.
    if (polyStyle != null) {
      // 4 is added to the chosen width, so a result of 6 is drawn as 10.
      polyStyle.setWidth(width + 4);
      polyStyle.setColor(color);
    }
  }
}
