/*
 * Drives the full map screen under Robolectric. A camera with bearing and tilt is set directly on
 * the GoogleMap and reported as a user gesture, which makes CompassController show its button.
 * Clicking the button animates the camera back to north-up and flat, and the main looper is idled
 * for 1.5 seconds so the animation finishes before the camera is read.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.map.convert.GoogleMapAdapter;
import app.map.overlay2.FeatureTouchController;

@RunWith(RobolectricTestRunner.class)
public class CompassControllerTest {

    @Test
    public void aRotatedAndTiltedMapShowsTheCompassWhichTurnsItBackNorthUp() throws Exception {
        MainActivity2Test.onboarded();
        MainActivity2 activity = MainActivity2Test.startMapScreen().get();
        FeatureTouchController map = activity.getMapDelegate().msaMap;
        GoogleMap google = ((GoogleMapAdapter) map).map;
        // the user turns and tilts the map with two fingers (the map reports it as a gesture)
        google.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(45.5, 6.5), 12f, 30f, 250f)));
        // The controller learns of the move through this call, with the reason a two-finger
        // gesture would give.
        map.notifyCameraChanged(FeatureTouchController.CameraMoveReason.USER_GESTURE);
        CompassController compass = activity.compassDelegate;
        assertEquals(View.VISIBLE, compass.compassButton.getVisibility());

        compass.compassButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 250° is turned on to 360, the short way round
        assertEquals(0f, google.getCameraPosition().bearing % 360f, 0.01f);
        assertEquals(0f, google.getCameraPosition().tilt, 0.01f);
        assertEquals(View.GONE, compass.compassButton.getVisibility());
    }
}
