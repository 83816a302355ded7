/*
 * Factory that supplies the map-backed implementations. Both createMap overloads return a
 * GoogleMapAdapter, and each overlay method returns one concrete class. A multi-polyline request
 * yields a MultiPolygon, a ground overlay request returns a GroundOverlay typed as
 * RectangleOverlay, and a tile layer request yields an OverlayGroup typed as TweenState.
 */
package app.map.convert;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.kml.icon.CircleShape;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.icon.RectangleOverlay;
import app.kml.icon.TweenState;
import app.map.overlay2.FeatureTouchController;
import app.map.overlay2.SharedHolder;
import app.map.overlay3.Circle;
import app.map.overlay3.GroundOverlay;
import app.map.overlay3.Marker;
import app.map.overlay3.MultiPolygon;
import app.map.overlay3.OverlayGroup;
import app.map.overlay3.Polygon;
import app.map.overlay3.Polyline;

public class DefaultTask extends SharedHolder {

    @Override
    public FeatureTouchController createMap(Activity activity, FragmentManager fragmentManager,
                                            FeatureTouchController.FeatureEditListener listener, int containerId) {
        return new GoogleMapAdapter(activity, fragmentManager, listener, containerId);
    }

    @Override
    public FeatureTouchController createMap(Fragment fragment, FeatureTouchController.FeatureEditListener listener,
                                            int containerId) {
        // This overload passes the host activity and the fragment's child fragment manager, so the
        // map is nested in that fragment. requireActivity throws if the fragment is not attached
        // to an activity.
        return new GoogleMapAdapter(fragment.requireActivity(), fragment.getChildFragmentManager(), listener, containerId);
    }

    @Override
    public MarkerOverlay createMarker() {
        return new Marker();
    }

    @Override
    public PolylineOverlay createPolyline() {
        return new Polyline();
    }

    @Override
    public MultiPolylineOverlay createMultiPolyline() {
        return new MultiPolygon();
    }

    @Override
    public PolygonOverlay createPolygon() {
        return new Polygon();
    }

    @Override
    public CircleShape createCircle() {
        return new Circle();
    }

    @Override
    public RectangleOverlay createGroundOverlay() {
        return new GroundOverlay();
    }

    @Override
    public TweenState createTileLayer() {
        return new OverlayGroup();
    }
}
