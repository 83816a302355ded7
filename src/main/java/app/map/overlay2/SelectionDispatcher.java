/*
 * Ends a held press at the stored touch-down point. It looks up the feature there and reports it
 * to the listener by type. When nothing is hit and the camera is unchanged since the press began,
 * it reports a long press on the map instead. It then clears all three touch-down fields, so this
 * runnable consumes the stored press.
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

public final class SelectionDispatcher implements Runnable {

    public SelectionDispatcher(FeatureTouchController map) {
        this.map = map;
    }

    public final FeatureTouchController map;

    @Override
    public final void run() {
        FeatureTouchController map = this.map;
        // The lookup runs even without a listener; the listener check guards only the calls.
        Pair overlay = map.findFeatureAt(map.downLatLng, false);
        if (overlay != null) {
            if (map.listener != null) {
                BaseOverlay ref = (BaseOverlay) overlay.first;
                if (ref instanceof MarkerOverlay)
                    map.listener.onMarkerDragEnd((MarkerOverlay) ref);
                else if (ref instanceof PolylineOverlay)
                    map.listener.onPolylineVertexSelected((PolylineOverlay) ref, (int) ((Object[]) overlay.second)[0]);
                else if (ref instanceof MultiPolylineOverlay) {
                    // Multi-polylines pass two indices from the Object array, while polylines and
                    // polygons pass one.
                    map.listener.onMultiPolylineVertexTap((MultiPolylineOverlay) ref, (int) ((Object[]) overlay.second)[0], (int) ((Object[]) overlay.second)[1]);
                }
                else if (ref instanceof PolygonOverlay)
                    map.listener.onPolygonVertexTap((PolygonOverlay) ref, (int) ((Object[]) overlay.second)[0]);
                else if (ref instanceof RectangleOverlay)
                    map.listener.onRectangleSelected((RectangleOverlay) ref);
                else if (ref instanceof CircleShape)
                    map.listener.onTileOverlayLongPress((CircleShape) ref);
            }
        } else {
            // nothing hit and the camera did not move: a long press on the map
            if (map.getCameraPosition().equals(map.downCameraState))
                if (map.listener != null)
                    map.listener.onMapLongPress(map.downLatLng);
        }
        // clear the touch-down state
        map.downPoint = null;
        // Clearing comes after the dispatch because the long-press call above still reads
        // downLatLng.
        map.downLatLng = null;
        map.downCameraState = null;
    }
}
