/*
 * Reports a press at the controller's stored touch-down position. When a listener is set, it looks
 * up the feature at that point and calls the listener method matching the feature's type, or the
 * map-click method when nothing is hit. The touch-down fields are left as they are.
 */
package app.map.overlay2;

import android.util.Pair;

import app.kml.icon.BaseOverlay;
import app.kml.icon.CircleShape;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.icon.RectangleOverlay;

public final class LoadResultRunnable implements Runnable {
    public LoadResultRunnable(FeatureTouchController map) {
        this.map = map;
    }

    public final FeatureTouchController map;

    @Override
    public final void run() {
        FeatureTouchController map = this.map;
        if (map.listener != null) {
            // The pair's first element is the hit overlay; for the line and polygon kinds its
            // second element is an Object array of indices.
            Pair overlay = map.findFeatureAt(map.downLatLng, false);
            if (overlay != null) {
                BaseOverlay ref = (BaseOverlay) overlay.first;
                // The type checks run in this order and only the first match is reported; an
                // overlay of any other type produces no call.
                if (ref instanceof MarkerOverlay)
                    map.listener.onMarkerEvent((MarkerOverlay) ref);
                else if (ref instanceof PolylineOverlay)
                    map.listener.onPolylineVertexTap((PolylineOverlay) ref, (int) ((Object[]) overlay.second)[0]);
                else if (ref instanceof MultiPolylineOverlay) {
                    // Multi-polylines carry two indices, passed as the first and second index
                    // arguments in array order.
                    map.listener.onMultiPolylineSelected((MultiPolylineOverlay) ref, (int) ((Object[]) overlay.second)[0], (int) ((Object[]) overlay.second)[1]);
                }
                else if (ref instanceof PolygonOverlay)
                    map.listener.onPolygonVertexSelected((PolygonOverlay) ref, (int) ((Object[]) overlay.second)[0]);
                else if (ref instanceof RectangleOverlay)
                    map.listener.onRectangleDragStart((RectangleOverlay) ref);
                else if (ref instanceof CircleShape)
                    map.listener.onTileOverlayTap((CircleShape) ref);
            } else {
                // nothing hit: a click on the map itself
                map.listener.onMapClick(map.downLatLng);
            }
        }
    }
}
