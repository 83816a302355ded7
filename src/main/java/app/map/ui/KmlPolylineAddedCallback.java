/*
 * Runs once a polyline added while editing is on the map. It selects the polyline through the
 * controller, then records an add-polyline action keyed only by its id.
 */
package app.map.ui;

import app.kml.icon.PolylineOverlay;
import app.map.overlay.MapOverlayItem;

/**
 * A polyline added while editing is on the map: it becomes the selection and an add-polyline edit
 * action is recorded for it (as KmlMarkerAddedCallback does for markers).
 */
public final class KmlPolylineAddedCallback implements Runnable {
    public final MapController owner;
    public final PolylineOverlay polyline;
    public final String polylineId;

    public KmlPolylineAddedCallback(MapController owner, PolylineOverlay polyline, String polylineId) {
        this.owner = owner;
        this.polyline = polyline;
        this.polylineId = polylineId;
    }

    @Override
    public final void run() {
        // The tap is reported at vertex 0, so the new polyline is selected at its first point
        // before the action is pushed.
        owner.onPolylineVertexTap(polyline, 0);
        // 4: add-polyline action
        owner.pushEditAction(new MapOverlayItem(polylineId, 4, null, null, null, null, null));
    }
}
