package app.map.overlay2;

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

/**
 * Factory of the map and of its overlays; the application sets the implementation once.
 */
public abstract class SharedHolder {
    /**
     * One static slot, null until some code assigns it.
     */
    public static SharedHolder shared;

    public static SharedHolder getInstance() {
        return shared;
    }

    /** Creates the map in the container view containerId of the activity. */
    public abstract FeatureTouchController createMap(Activity activity, FragmentManager fragmentManager,
                                                     FeatureTouchController.FeatureEditListener listener, int containerId);

    /** Creates the map in the container view containerId of the fragment's own views. */
    public abstract FeatureTouchController createMap(Fragment fragment, FeatureTouchController.FeatureEditListener listener,
                                                     int containerId);

    public abstract MarkerOverlay createMarker();

    public abstract PolylineOverlay createPolyline();

    public abstract MultiPolylineOverlay createMultiPolyline();

    public abstract PolygonOverlay createPolygon();

    public abstract CircleShape createCircle();

    public abstract RectangleOverlay createGroundOverlay();

    public abstract TweenState createTileLayer();

    public TweenState createTileOverlay() {
        return createTileLayer();
    }
}
