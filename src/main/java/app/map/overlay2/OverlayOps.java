/*
 * Static hooks for edit events on overlays and the camera. Each takes a FeatureEditListener first,
 * then the overlay and values such as indexes, part ids, positions or bounds. No body reads its
 * arguments, so any call, with any values including null, changes nothing in the listener or the
 * overlay and cannot throw. The overlays' own setters are what actually change their fields and
 * fire their hooks.
 */
package app.map.overlay2;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.LatLng;

import app.kml.icon.CameraState;
import app.kml.icon.CircleShape;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.icon.RectangleOverlay;

/**
 * No-op callbacks that take the listener as their first argument.
 */
public final class OverlayOps {

    /**
     * Neither centre method reads center, so nothing is stored for a later call to pick up.
     */
    public static void setCenterPoint(FeatureTouchController.FeatureEditListener listener, LatLng center) {}

    public static void addCenterPoint(FeatureTouchController.FeatureEditListener listener, LatLng center) {}

    /**
     * The rectangle is left as it is; to move its polygon and corner markers, call
     * RectangleOverlay.setBounds.
     */
    public static void updateRectangleBounds(FeatureTouchController.FeatureEditListener listener, RectangleOverlay rect, BoundingBox bounds) {}

    public static void setRectangleBounds(FeatureTouchController.FeatureEditListener listener, RectangleOverlay rect, BoundingBox bounds) {}

    public static void addRectangle(FeatureTouchController.FeatureEditListener listener, RectangleOverlay rect) {}

    /**
     * The marker methods here leave the marker's fields and handle untouched; setPosition and the
     * other MarkerOverlay setters make the actual change.
     */
    public static void addMarker(FeatureTouchController.FeatureEditListener listener, MarkerOverlay marker) {}

    public static void updateMarker(FeatureTouchController.FeatureEditListener listener, MarkerOverlay marker) {}

    public static void setMarkerLocation(FeatureTouchController.FeatureEditListener listener, MarkerOverlay marker, LatLng position) {}

    public static void addPolylineVertex(FeatureTouchController.FeatureEditListener listener, PolylineOverlay polyLine, LatLng position) {}

    /**
     * index is never read, so it is not checked against the point count the way
     * PolylineOverlay.setPointAt checks it.
     */
    public static void setPolylineVertex(FeatureTouchController.FeatureEditListener listener, PolylineOverlay polyLine, int index, LatLng position) {}

    public static void setPolylineWidth(FeatureTouchController.FeatureEditListener listener, PolylineOverlay polyLine, int weight) {}

    public static void insertPolylineVertex(FeatureTouchController.FeatureEditListener listener, PolylineOverlay polyLine, int index, LatLng position) {}

    public static void addCircle(FeatureTouchController.FeatureEditListener listener, CircleShape circle) {}

    public static void addMultiPolylinePoint(FeatureTouchController.FeatureEditListener listener, MultiPolylineOverlay polyLine, LatLng position) {}

    /**
     * partId and weight are not read, so no part is added to paths.
     */
    public static void addMultiPolylinePart(FeatureTouchController.FeatureEditListener listener, MultiPolylineOverlay polyLine, int partId, int weight) {}

    public static void insertMultiPolylinePoint(FeatureTouchController.FeatureEditListener listener, MultiPolylineOverlay polyLine, int partId, int index, LatLng position) {}

    public static void setMultiPolylinePoint(FeatureTouchController.FeatureEditListener listener, MultiPolylineOverlay polyLine, int partId, int index, LatLng position) {}

    public static void refreshRectangle(FeatureTouchController.FeatureEditListener listener, RectangleOverlay rect) {}

    public static void setRectangleVisibility(FeatureTouchController.FeatureEditListener listener, RectangleOverlay rect) {}

    /**
     * The remove methods detach nothing: the overlay keeps its handle, so its setters go on
     * calling hooks afterwards.
     */
    public static void removePolygon(FeatureTouchController.FeatureEditListener listener, PolygonOverlay polygon) {}

    public static void removeRectangle(FeatureTouchController.FeatureEditListener listener, RectangleOverlay rect) {}

    public static void removeMarker(FeatureTouchController.FeatureEditListener listener, MarkerOverlay m) {}

    public static void removeMultiPolylinePoint(FeatureTouchController.FeatureEditListener listener, MultiPolylineOverlay polyLine, int partId, int index) {}

    public static void removePolyline(FeatureTouchController.FeatureEditListener listener, PolylineOverlay polyLine) {}

    public static void removePolylineVertex(FeatureTouchController.FeatureEditListener listener, PolylineOverlay polyLine, int index) {}

    public static void removeMultiPolyline(FeatureTouchController.FeatureEditListener listener, MultiPolylineOverlay polyLine) {}

    public static void removeCircle(FeatureTouchController.FeatureEditListener listener, CircleShape circle) {}

    /**
     * None of the reason, the state or the four flags is read, so every combination, including a
     * null state, behaves the same.
     */
    public static void addCameraUpdate(FeatureTouchController.FeatureEditListener listener, FeatureTouchController.CameraMoveReason reason, CameraState state, boolean tweenUpdate, boolean notifyUpdate, boolean position, boolean resetOrientation) {}

    /**
     * The polygon point and hole methods leave vertices and holes unchanged and call neither
     * onVerticesChanged nor onHolesChanged.
     */
    public static void addPolygonPoint(FeatureTouchController.FeatureEditListener listener, PolygonOverlay polygon, int partId, LatLng point) {}

    public static void appendPolygonPoint(FeatureTouchController.FeatureEditListener listener, PolygonOverlay polygon, LatLng point) {}

    public static void updatePolygonPoint(FeatureTouchController.FeatureEditListener listener, PolygonOverlay polygon, int partId, LatLng point) {}

    public static void removePolygonPoint(FeatureTouchController.FeatureEditListener listener, PolygonOverlay polygon, int partId) {}

    public static void removePolygonHole(FeatureTouchController.FeatureEditListener listener, PolygonOverlay polygon, int partId) {}
}
