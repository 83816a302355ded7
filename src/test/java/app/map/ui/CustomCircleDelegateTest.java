/*
 * Tests the custom circle and the zoom-to-offline-map action on the started map screen. Each test
 * reuses MapControllerTest's onboarded setup and adds international units, so a typed radius of
 * 2.5 is read as kilometres and stored as 2500 metres. drawer clicks an action's row by the
 * position row finds from the drawer's action ids. placeCircle walks the setup dialog, the aim
 * panel and the radius dialog in that fixed order. It then checks the circle's centre against the
 * aim, using the projection taken before the camera moves.
 */
package app.map.ui;

import static app.map.ui.MapControllerTest.dialog;
import static app.map.ui.MapControllerTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import com.at.msa.utils.LatLng;
import app.map.convert.GoogleMapAdapter;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;

@RunWith(RobolectricTestRunner.class)
public class CustomCircleDelegateTest {
    MainActivity2 activity;

    @Before
    public void onboarded() {
        new MapControllerTest().onboarded();
        // Units are fixed so the radius text converts predictably. commit writes synchronously, so
        // the value is stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MAP.LENGTH_SYSTEM_OF_UNITS", "INTERNATIONAL").commit();
    }

    /** Clicks the drawer's row of the given action. */
    void drawer(int action) {
        ListView drawer = activity.getUi().drawer.listView;
        drawer.performItemClick(null, row(action), 0);
        // Idling runs the click's posted work, such as opening a dialog, before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer list's position of the given action's row. */
    int row(int action) {
        for (Map.Entry<Integer, Integer> row : activity.getDrawerDelegate().getDrawerActionIds().entrySet()) {
            // The Integer value is unboxed for the comparison because action is an int, so this
            // compares numbers, not references.
            if (row.getValue() == action) {
                // List positions count the header views first, so their count is added. For
                // example, key 3 with one header gives position 4.
                return row.getKey() + activity.getUi().drawer.listView.getHeaderViewsCount();
            }
        }
        // Fails the test rather than clicking a wrong row when the action is not in the drawer.
        throw new AssertionError("no row for action " + action);
    }

    /**
     * Answers the setup dialog, the panel's OK and the radius dialog with the given text, and checks that the circle
     * lands under the aim at the centre of the panel, which fills the map's width; gives the circle.
     */
    Circle placeCircle(String radiusText) {
        ((AlertDialog) dialog(activity, "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_DIALOG"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the aim shows where the circle goes; the panel's OK asks for its radius
        View aim = activity.customCirleDelegate.customCircleView.content;
        assertEquals(View.VISIBLE, aim.getVisibility());
        // The aim spans the map's full width, so its horizontal centre is the map's centre.
        assertEquals(activity.getUi().mapView.getWidth(), aim.getWidth());
        activity.additionalInfoDelegate.ui.secondButton.performClick();
        AlertDialog radius = (AlertDialog) dialog(activity, "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_RADIUS_DIALOG");
        // The radius field is the first child of a FrameLayout inside the dialog's custom view
        // area.
        FrameLayout field = (FrameLayout) ((FrameLayout) radius.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) field.getChildAt(0)).setText(radiusText);
        // Taken before OK because the map then moves to fit the circle. The aim's screen position
        // refers to the camera as it was when the user aimed.
        Projection before = ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.getProjection();
        radius.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 700 ms lets the circle be created and the fitting camera move run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Circle circle = (Circle) activity.getMapDelegate().customCircle.handle;
        android.graphics.Point centre = before.toScreenLocation(circle.getCenter());
        // The centre must be within 3 pixels of the aim's centre on each axis.
        assertEquals(aim.getLeft() + aim.getWidth() / 2, centre.x, 3);
        assertEquals(aim.getTop() + aim.getHeight() / 2, centre.y, 3);
        return circle;
    }

    @Test
    public void theCircleIsSetUpWithARadiusUnderTheAimAndThenToggled() throws Exception {
        activity = MainActivity2Test.startMapScreen().get();
        MapController map = activity.getMapDelegate();
        GoogleMap google = ((GoogleMapAdapter) map.msaMap).map;
        google.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(44.913, 6.640), 12));
        // Action 4 is the custom circle's row. With no circle yet, the click opens the setup
        // dialog that placeCircle answers.
        drawer(4);
        Circle circle = placeCircle("2.5");

        // 2.5 km in international units is stored as 2500 metres.
        assertEquals(2500f, AppPreferences.getHomeCircleRadius(activity), 0f);
        assertTrue(circle.isVisible());
        assertEquals(2500.0, circle.getRadius(), 0);
        assertEquals(AppPreferences.getHomeCircleCenter(activity).latitude, circle.getCenter().latitude, 1e-4);
        // the map fits the circle
        assertEquals(circle.getCenter().latitude, google.getCameraPosition().target.latitude, 1e-3);

        // its row now shows or hides it
        drawer(4);
        assertFalse(circle.isVisible());
        assertFalse(AppPreferences.isHomeCircleVisible(activity));
        drawer(4);
        assertTrue(circle.isVisible());

        // its row's button sets it up again, elsewhere
        google.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(45.9, 6.9), 10));
        ListView drawer = activity.getUi().drawer.listView;
        // A row view is built from the adapter so that its image button can be clicked directly.
        drawer.getAdapter().getView(row(4), null, drawer).findViewById(R.id.imageButton).performClick();
        // Waits for the setup dialog this opens, which placeCircle then answers at the moved
        // camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // 3.2 km gives 3200 m, and the new centre is checked under the aim again.
        assertEquals(3200.0, placeCircle("3.2").getRadius(), 0);
    }

    @Test
    public void theMapZoomsToADisplayedOfflineMap() throws Exception {
        activity = MainActivity2Test.startMapScreen().get();
        // none yet: how to download one is told
        menu(activity, R.id.main_activity_menu_action_zoom_to_offline_map);
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.main_activity_zoom_to_offline_map_no_offline_maps_dialog_title),
                ((TextView) none.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        none.dismiss();

        // A map bounded by latitudes 45 to 46 and longitudes 6 to 7, with zoom range 9 to 14.
        // Zooming to it is expected to land on its centre, 45.5 and 6.5, at zoom 9.
        MapSourceConfig valley = MapDatabase.getInstance(activity).insertOfflineMapSourceFields("Valley", null, new LatLng(256, 256),
                9, 14, false, true, 0, TileSetOrigin.SOUTH_WEST, "EPSG:3857", null, 0, 1f, MapSourceConfig.LayerKind.BASE,
                MapSourceConfig.FileType.MBTILES, MapSourceConfig.ImageFormat.PNG, new ArrayList<TileSetConfig>(), 45, 6, 46, 7);
        // Marked visible so it is listed among the displayed maps.
        AppPreferences.setOfflineMapVisible(activity, valley.id, activity.getPackageName(), true);
        menu(activity, R.id.main_activity_menu_action_zoom_to_offline_map);
        ListView maps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Valley", maps.getItemAtPosition(0).toString());
        // Position 0 is Valley, the only map listed.
        maps.performItemClick(maps.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        GoogleMap google = ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map;
        assertEquals(45.5, google.getCameraPosition().target.latitude, 1e-6);
        assertEquals(6.5, google.getCameraPosition().target.longitude, 1e-6);
        assertEquals(9f, google.getCameraPosition().zoom, 0f);
    }
}
