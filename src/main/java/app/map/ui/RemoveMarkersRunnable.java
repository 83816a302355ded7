/*
 * Removes a batch of markers from both the map and the controller's visibilityMarkers list, then
 * runs an optional callback once, after every marker has been handled.
 */
package app.map.ui;

import java.util.Iterator;
import java.util.List;

import app.kml.icon.MarkerOverlay;
import app.map.overlay2.FeatureTouchController;

/**
 * Removes the given markers from the map and from the delegate's marker list, then runs the optional callback.
 */
public final class RemoveMarkersRunnable implements Runnable {
    public final List markers;
    public final MapController owner;
    public final Runnable onDone;

    public RemoveMarkersRunnable(List list, MapController mapEditDelegate, Runnable runnable) {
        this.markers = list;
        this.owner = mapEditDelegate;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        List list = this.markers;
        MapController mapEditDelegate = this.owner;
        Runnable runnable = this.onDone;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            MarkerOverlay markerOverlay = (MarkerOverlay) it.next();
            FeatureTouchController featureTouchController = mapEditDelegate.msaMap;
            // Each marker is removed by looking up the map's instance with the same id, while the
            // list removal uses the given object, so both copies go.
            featureTouchController.removeMarker(featureTouchController.findMarker(markerOverlay.id));
            mapEditDelegate.visibilityMarkers.remove(markerOverlay);
        }
        // The callback runs even for an empty list; the list itself must not be null, since
        // iterating it would throw.
        if (runnable != null) {
            runnable.run();
        }
    }
}
