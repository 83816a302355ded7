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
import com.google.android.gms.maps.GoogleMap;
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
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MAP.LENGTH_SYSTEM_OF_UNITS", "INTERNATIONAL").commit();
    }

    /** Clicks the drawer's row of the given action. */
    void drawer(int action) {
        ListView drawer = activity.getUi().drawer.listView;
        for (Map.Entry<Integer, Integer> row : activity.getDrawerDelegate().getDrawerActionIds().entrySet()) {
            if (row.getValue() == action) {
                drawer.performItemClick(null, row.getKey() + drawer.getHeaderViewsCount(), 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCircleIsSetUpWithARadiusAroundTheCrossAndThenToggled() throws Exception {
        activity = MainActivity2Test.startMapScreen().get();
        MapController map = activity.getMapDelegate();
        drawer(4);
        ((AlertDialog) dialog(activity, "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_DIALOG"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the cross shows where the circle goes; the panel's OK asks for its radius
        assertEquals(View.VISIBLE, activity.customCirleDelegate.customCircleView.content.getVisibility());
        activity.additionalInfoDelegate.ui.secondButton.performClick();
        AlertDialog radius = (AlertDialog) dialog(activity, "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_RADIUS_DIALOG");
        FrameLayout field = (FrameLayout) ((FrameLayout) radius.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        EditText number = (EditText) field.getChildAt(0);
        assertEquals("100.0", number.getText().toString());
        number.setText("2.5");
        radius.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertEquals(2500f, AppPreferences.getHomeCircleRadius(activity), 0f);
        Circle circle = (Circle) map.customCircle.handle;
        assertTrue(circle.isVisible());
        assertEquals(2500.0, circle.getRadius(), 0);
        assertEquals(AppPreferences.getHomeCircleCenter(activity).latitude, circle.getCenter().latitude, 1e-4);
        // the map fits the circle
        GoogleMap google = ((GoogleMapAdapter) map.msaMap).map;
        assertEquals(circle.getCenter().latitude, google.getCameraPosition().target.latitude, 1e-3);

        // its row now shows or hides it
        drawer(4);
        assertFalse(circle.isVisible());
        assertFalse(AppPreferences.isHomeCircleVisible(activity));
        drawer(4);
        assertTrue(circle.isVisible());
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

        MapSourceConfig valley = MapDatabase.getInstance(activity).insertOfflineMapSourceFields("Valley", null, new LatLng(256, 256),
                9, 14, false, true, 0, TileSetOrigin.SOUTH_WEST, "EPSG:3857", null, 0, 1f, MapSourceConfig.LayerKind.BASE,
                MapSourceConfig.FileType.MBTILES, MapSourceConfig.ImageFormat.PNG, new ArrayList<TileSetConfig>(), 45, 6, 46, 7);
        AppPreferences.setOfflineMapVisible(activity, valley.id, activity.getPackageName(), true);
        menu(activity, R.id.main_activity_menu_action_zoom_to_offline_map);
        ListView maps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Valley", maps.getItemAtPosition(0).toString());
        maps.performItemClick(maps.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        GoogleMap google = ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map;
        assertEquals(45.5, google.getCameraPosition().target.latitude, 1e-6);
        assertEquals(6.5, google.getCameraPosition().target.longitude, 1e-6);
        assertEquals(9f, google.getCameraPosition().zoom, 0f);
    }
}
