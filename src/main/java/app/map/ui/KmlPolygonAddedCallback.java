/*
 * Runs once a polygon added while editing is on the map. It selects the polygon through the
 * controller, then records an add-polygon action keyed only by its id.
 */
package app.map.ui;

import app.kml.icon.PolygonOverlay;
import app.map.overlay.MapOverlayItem;

/**
 * A polygon added while editing is on the map: it becomes the selection and an add-polygon edit
 * action is recorded for it (as KmlMarkerAddedCallback does for markers).
 */
public final class KmlPolygonAddedCallback implements Runnable {
    public final MapController owner;
    public final PolygonOverlay polygon;
    public final String polygonId;

    public KmlPolygonAddedCallback(MapController owner, PolygonOverlay polygon, String polygonId) {
        this.owner = owner;
        this.polygon = polygon;
        this.polygonId = polygonId;
    }

    @Override
    public final void run() {
        // Vertex index 0 selects the new polygon at its first vertex before the action is pushed.
        owner.onPolygonVertexSelected(polygon, 0);
        // 18: add-polygon action
        owner.pushEditAction(new MapOverlayItem(polygonId, 18, null, null, null, null, null));
    }
}
