/*
 * Runs once a marker added while editing is on the map. It first passes the marker overlay to the
 * map controller. It then pushes an add-marker edit action that identifies the marker only by id.
 */
package app.map.ui;

import app.kml.icon.MarkerOverlay;
import app.map.overlay.MapOverlayItem;

/**
 * Hands the new marker to the edit delegate and records an add-marker edit action for it.
 */
public final class KmlMarkerAddedCallback implements Runnable {
    public final MapController owner;
    public final MarkerOverlay marker;
    public final String markerId;

    public KmlMarkerAddedCallback(MapController mapEditDelegate, MarkerOverlay markerOverlay, String markerId) {
        this.owner = mapEditDelegate;
        this.marker = markerOverlay;
        this.markerId = markerId;
    }

    @Override
    public final void run() {
        // The three fields are copied to locals and never changed.
        MapController mapEditDelegate = this.owner;
        MarkerOverlay markerOverlay = this.marker;
        String markerId = this.markerId;
        // The delegate gets the marker before the edit action is recorded. The action holds only
        // the id, with its other fields null.
        mapEditDelegate.onMarkerEvent(markerOverlay);
        // 1: add-marker action
        MapOverlayItem mapOverlayItem = new MapOverlayItem(markerId, 1, null, null, null, null, null);
        // Code that later reads this action can reach the marker only through markerId, because
        // every other field of the item is null.
        mapEditDelegate.pushEditAction(mapOverlayItem);
    }
}
