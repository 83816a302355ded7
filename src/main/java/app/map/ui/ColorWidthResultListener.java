/*
 * Applies the color and width ints from a fragment result bundle to the polyline currently
 * selected in MapController.
 */
package app.map.ui;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import app.ui.dialog.PolylineAttributesDialog;
import app.kml.icon.PolylineOverlay;

public final class ColorWidthResultListener implements FragmentResultListener {
    public final MapController mapEditDelegate;

    public ColorWidthResultListener(MapController mapEditDelegate) {
        this.mapEditDelegate = mapEditDelegate;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        MapController mapEditDelegate = this.mapEditDelegate;
        // Both values are read as ints, and getInt returns 0 for a missing key.
        int color = bundle.getInt("RESULT_COLOR");
        double width = bundle.getInt("RESULT_WIDTH");
        PolylineOverlay polylineOverlay = mapEditDelegate.selectedPolyline;
        // With no polyline selected, the result is dropped.
        if (polylineOverlay != null) {
            polylineOverlay.setOpacity(width + 4);
            polylineOverlay.setWidth(color);
        }
    }
}
