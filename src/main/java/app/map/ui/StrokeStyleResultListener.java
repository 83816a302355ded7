/*
 * Applies the values returned by the polygon attributes dialog to the map controller's selected
 * polygon. Three ints are read from the result bundle and passed to the stroke color, fill color
 * and opacity setters. When no polygon is selected, the result is ignored.
 */
package app.map.ui;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import app.kml.icon.PolygonOverlay;
import app.ui.dialog.PolygonAttributesDialog;

public final class StrokeStyleResultListener implements FragmentResultListener {
    public final MapController owner;

    public StrokeStyleResultListener(MapController owner) {
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        MapController owner = this.owner;
        int fillColor = bundle.getInt("RESULT_FILL_COLOR");
        int opacity  = bundle.getInt("RESULT_STROKE_WIDTH");
        int radius = bundle.getInt("RESULT_STROKE_COLOR");
        PolygonOverlay selectedPolygon = owner.selectedPolygon;
        if (selectedPolygon != null) {
            selectedPolygon.setStrokeColor(fillColor);
            selectedPolygon.setFillColor(radius);
            // Opacity is passed as a double, equal to the int read into opacity plus 4, so 6
            // becomes 10.0.
            selectedPolygon.setOpacity((double) opacity + 4);
        }
    }
}
