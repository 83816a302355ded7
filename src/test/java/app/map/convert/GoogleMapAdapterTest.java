/*
 * Opens the Google map adapter in a Robolectric FragmentActivity and checks camera moves, what the
 * listener hears about each one, conversion between screen points and coordinates, and fitting a
 * bounding box. openMap is public so that other tests, such as the tile layer test, build their
 * map the same way.
 */
package app.map.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;
import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.kml.icon.CameraState;
import app.kml.icon.MarkerData;
import app.map.overlay2.FeatureTouchController;
import app.map.overlay2.FeatureTouchController.CameraMoveReason;
import app.map.overlay2.SharedHolder;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapAdapterTest {

    /** The map as a screen makes it: the app's map factory puts it into the activity's R.id.mapContainer. */
    public static GoogleMapAdapter openMap(FeatureTouchController.FeatureEditListener listener) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.mapContainer);
        activity.setContentView(container);
        GoogleMapAdapter map = (GoogleMapAdapter) SharedHolder.getInstance().createMap(activity,
                activity.getSupportFragmentManager(), listener, R.id.mapContainer);
        // The map is set up on the main looper after it is created; idling the looper runs that
        // setup before the adapter is used.
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /**
     * Records the listener calls: onDragCancelled marks the map ready, and each camera move is
     * kept as its reason, its zoom, whether the target changed and whether the zoom changed.
     */
    static class Camera implements FeatureTouchController.FeatureEditListener {
        boolean ready;
        final List<Object[]> moves = new ArrayList<>();

        @Override
        public void onDragCancelled() {
            ready = true;
        }

        @Override
        public void onCameraMoved(CameraMoveReason reason, CameraState active, boolean target, boolean tilt, boolean bearing, boolean zoom) {
            moves.add(new Object[]{reason, active.zoom, target, zoom});
        }
    }

    @Test
    public void cameraMovesFitsBoundsAndReportsEachChange() {
        Camera listener = new Camera();
        GoogleMapAdapter map = openMap(listener);
        assertTrue(listener.ready);
        int w = map.mapFragment.getView().getWidth();
        int h = map.mapFragment.getView().getHeight();
        assertTrue(w > 0 && h > 0);

        // Puts the camera on 45.5, 6.5 at zoom 10, so the animation below changes only the zoom.
        map.redrawFeature(new MarkerData(new LatLng(45.5, 6.5), 10f));
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] finished = {false};
        map.animateTo(new MarkerData(new LatLng(45.5, 6.5), 12f), 300, () -> finished[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished[0]);
        CameraState camera = map.getCameraPosition();
        assertEquals(45.5, camera.target.latitude, 1e-9);
        assertEquals(12f, camera.zoom, 0);
        // each change reaches the listener, with what changed since the last one
        Object[] move = listener.moves.get(listener.moves.size() - 2);
        assertEquals(CameraMoveReason.DEVELOPER_ANIMATION, move[0]);
        assertEquals(12f, move[1]);
        assertEquals(false, move[2]);
        assertEquals(true, move[3]);

        // the camera target is the centre of the map view, and back
        Point centre = map.toScreenPoint(new LatLng(45.5, 6.5));
        assertEquals(w / 2.0, centre.x, 1);
        assertEquals(h / 2.0, centre.y, 1);
        LatLng back = map.toLatLng(new Point(w / 2.0 + 100, h / 2.0));
        // At zoom 12 the world is 256 × 4096 px wide, so 100 px east is 100 × 360 / 1,048,576 ≈
        // 0.0343° of longitude.
        assertEquals(6.5 + 100 / 256.0 / 4096 * 360, back.longitude, 1e-3);

        // fit a box: it shows whole, centred
        BoundingBox box = new BoundingBox(new LatLng(44.0, 5.0), new LatLng(46.0, 8.0));
        map.redrawFeature(new MarkerData(box, 20));
        shadowOf(Looper.getMainLooper()).idle();
        BoundingBox visible = map.getVisibleBounds();
        assertTrue(visible.contains(box.southWest) && visible.contains(box.northEast));
        // The centre of the box is (5 + 8) / 2 = 6.5° E; 40° N staying outside shows that the zoom
        // was raised to fit the box and not left wide.
        assertEquals(6.5, map.getCameraPosition().target.longitude, 1e-6);
        assertFalse(visible.contains(new LatLng(40.0, 6.5)));
    }
}
