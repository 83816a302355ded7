package app.map.ui;

import android.os.Bundle;

import app.ui.dialog.PolylineAttributesDialog;
import app.kml.icon.PolylineOverlay;

public final class ColorWidthResultListener implements e.p.a.j0 {
    public final MapEditDelegate mapEditDelegate;

    public ColorWidthResultListener(MapEditDelegate mapEditDelegate) {
        this.mapEditDelegate = mapEditDelegate;
    }

    @Override
    public final void a(String requestKey, Bundle bundle) {
        MapEditDelegate mapEditDelegate = this.mapEditDelegate;
        b.v.d.j.f(mapEditDelegate, "this$0");
        b.v.d.j.f(requestKey, "$noName_0");
        b.v.d.j.f(bundle, "bundle");
        int defaultValue = PolylineAttributesDialog.Companion.DEFAULT_VALUE;
        // Both values are read as ints under RESULT_COLOR and RESULT_WIDTH; a missing key gives 0.
        int color = bundle.getInt("RESULT_COLOR");
        double width = bundle.getInt("RESULT_WIDTH");
        PolylineOverlay polylineOverlay = mapEditDelegate.selectedPolyline;
        // Nothing is applied when no polyline is selected.
        if (polylineOverlay != null) {
            polylineOverlay.setOpacity(width + 4);
            polylineOverlay.setWidth(color);
        }
    }
}
