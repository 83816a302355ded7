/*
 * Makes one polyline the only selection, refreshes the polyline overlay, card content and card
 * buttons, then builds a parameter bundle. The bundle and onDone go to PolylineInfoUpdater, posted
 * on the UI thread.
 */
package app.map.ui;

import android.os.Bundle;

import java.util.ArrayList;

import app.kml.icon.PolylineOverlay;

// Selects the points of the given polyline, refreshes the fragment state
// and posts PolylineInfoUpdater with the polyline bundle and color to the UI thread
public final class TrackingPolylineTask2 implements Runnable {
    public final MapFragment mapFragment;
    public final PolylineOverlay polyline;
    public final Runnable onDone;

    public TrackingPolylineTask2(MapFragment mapFragment, PolylineOverlay polyline, Runnable onDone) {
        this.mapFragment = mapFragment;
        this.polyline = polyline;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        PolylineOverlay polyline = this.polyline;
        Runnable onDone = this.onDone;
        // A new list holding a copy of the points replaces any earlier selection, so later changes
        // to polyline.points do not reach it.
        mapFragment.selectedPolylines = new ArrayList();
        mapFragment.selectedPolylines.add(new ArrayList(polyline.points));
        mapFragment.refreshPolylineOverlay();
        mapFragment.resetCardContent();
        mapFragment.updateCardButtons();
        Bundle params = MapFragment.buildPolylineBundle(mapFragment.selectedPolylines);
        params.putBoolean("isTrackingMultiPolyline", false);
        // The bundle carries the value read from the polyline's width under "color".
        // "isTrackingMultiPolyline" is false because only one polyline is selected.
        int color = polyline.width.intValue();
        params.putInt("color", color);
        mapFragment.activity.runOnUiThread(new PolylineInfoUpdater(mapFragment, params, onDone));
    }
}
