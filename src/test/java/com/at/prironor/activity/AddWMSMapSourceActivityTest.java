/*
 * Drives the WMS overlay flow from the maps screen's new-overlay menu, through the source chooser,
 * into the WMS form, which first meets an address that cannot be reached and then the capabilities
 * served by a local TileServer. The layer chosen there is saved and checked in MapDatabase, with
 * its URL schema and coordinate system, and a sample tile is fetched through it. The source is
 * then opened again from its row menu in the overlay tab, refused once with a bad schema, and
 * saved with a new title and opacity. Each test gets its own TileServer, started before it and
 * stopped after it.
 */
package com.at.prironor.activity;

import static com.at.prironor.activity.TileServer.await;
import static com.at.prironor.activity.TileServer.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.at.prironor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.map.layers.ZIndexedTileSet;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.trek.dialog.CheckableListDialogFragment;

/**
 * A ListView only creates child views for the rows that fit on screen, so the very tall h2000dp
 * screen lets getChildCount and findText see every row and every form field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddWMSMapSourceActivityTest {
    /**
     * A new server is created for each test in startServer and stopped in stopServer, so no state
     * is carried from one test to the next.
     */
    private TileServer server;

    @Before
    public void startServer() throws Exception {
        server = new TileServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void layerFromCapabilitiesBecomesAnOverlayAndIsEdited() throws Exception {
        // setup() takes the activity through create, start and resume, so its menu and view pager
        // are ready before the menu item is clicked.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)).setup().get();
        shadowOf(maps).clickMenuItem(R.id.maps_activity_action_new_overlay_map);
        // This intent is kept because the overlay tab is refreshed later by delivering a result
        // against this same intent.
        Intent chooserIntent = shadowOf(maps).getNextStartedActivity();
        AddMapSourceActivity chooser = Robolectric.buildActivity(AddMapSourceActivity.class, chooserIntent).setup().get();
        chooser.findViewById(R.id.add_wms_map_source_button).performClick();
        AddWMSMapSourceActivity wms = Robolectric.buildActivity(AddWMSMapSourceActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();

        // an unreachable server gives the I/O error dialog
        wms.urlEditText.setText("http://127.0.0.1:1/wms");
        // Port 1 on the loopback address normally has nothing listening, so the load fails with an
        // I/O error before any capabilities are read.
        wms.findViewById(R.id.loadButton).performClick();
        String ioError = wms.getString(R.string.detect_wms_layers_activity_unknown_io_error_dialog_title);
        // The load finishes off the main flow, so the test waits until the latest dialog shows the
        // I/O error title, then dismisses it so the next dialog check starts clean.
        await(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ioError) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // the capabilities offer roads (EPSG:3857) and lidar (EPSG:900913); cadastre has no supported CRS
        wms.urlEditText.setText(server.url() + "/wms");
        wms.findViewById(R.id.loadButton).performClick();
        // The layer picker is shown as a fragment tagged "first_load" only once the capabilities
        // have been parsed, so it is looked up by that tag after waiting.
        await(() -> wms.getSupportFragmentManager().findFragmentByTag("first_load") != null);
        CheckableListDialogFragment layers = (CheckableListDialogFragment) wms.getSupportFragmentManager().findFragmentByTag("first_load");
        ListView list = layers.getDialog().findViewById(R.id.listView);
        // Only two rows are expected: cadastre offers no supported CRS and is left out of the
        // list.
        await(() -> list.getChildCount() == 2);
        // Ticking roads first makes every layer that shares no CRS with it unselectable, which the
        // next assertion checks for lidar at index 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(layers.listAdapter.enabledStates[1]); // lidar shares no CRS with roads
        ((AlertDialog) layers.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the picker fills the name and description from the chosen layer's
        // capabilities entry.
        assertEquals("Roads", wms.mapNameEditText.getText().toString());
        assertEquals("Road network", wms.mapDescriptionEditText.getText().toString());
        // The legend and the sample tile also load asynchronously, so each is waited for instead
        // of being asserted at once.
        await(() -> wms.legendsContainer.getChildCount() == 1 && wms.legendsContainer.getVisibility() == View.VISIBLE);
        // setImageBitmap(null) leaves a drawable without a bitmap till the tile is loaded
        await(() -> wms.tileSampleImageView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) wms.tileSampleImageView.getDrawable()).getBitmap() != null);

        wms.saveButton.performClick();
        assertTrue(wms.isFinishing());
        // Result code 2 is the same code that is later passed to the maps screen to refresh its
        // overlay list.
        assertEquals(2, shadowOf(wms).getResultCode());
        ZIndexedTileSet saved = null;
        // When several sources share a title, the loop keeps the last one titled "Roads".
        for (ZIndexedTileSet s : MapDatabase.getInstance(wms).getOverlayMapSources()) if (s.title.equals("Roads")) saved = s;
        assertNotNull(saved);
        // The saved schema keeps the {CRS}, {BBOX}, {WIDTH} and {HEIGHT} placeholders, which are
        // filled in for each tile request, and asks for transparent PNG tiles because the source
        // is an overlay.
        assertEquals(server.url() + "/wms?map=demo&version=1.3.0&request=GetMap&layers=roads&styles=&crs={CRS}&bbox={BBOX}"
                + "&width={WIDTH}&height={HEIGHT}&transparent=true&format=image/png", saved.urlSchema);
        assertEquals("EPSG:3857", saved.coordinateSystem);
        // Fetching a sample through the saved source hits the live TileServer, which proves the
        // stored schema and CRS can actually produce a tile.
        assertNotNull(AppUtils.downloadMapTileSample(wms, saved, null));

        // listed in the overlay tab, edited from its row's menu
        shadowOf(maps).receiveResult(chooserIntent, 2, null);
        await(() -> findText(maps.findViewById(R.id.viewPager), "Roads") != null);
        // Item 0 of the row's popup menu opens the edit screen for that source.
        TileServer.clickPopupItem(TileServer.rowButton(maps.findViewById(R.id.viewPager), "Roads", R.id.menuImageButton), 0);
        HandleWMSMapSourceActivity edit = Robolectric.buildActivity(HandleWMSMapSourceActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
        assertEquals(saved.urlSchema, edit.urlSchemaEditText.getText().toString());
        // A schema without the {CRS} placeholder is refused: the error text shows and the activity
        // does not finish.
        edit.urlSchemaEditText.setText(saved.urlSchema.replace("&crs={CRS}", ""));
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(View.VISIBLE, edit.urlSchemaErrorTextView.getVisibility());
        assertFalse(edit.isFinishing());
        // With the schema put back, a new title and an opacity of 0.5 are saved, then read back
        // from the database by the source's id.
        edit.urlSchemaEditText.setText(saved.urlSchema);
        edit.titleEditText.setText("Main roads");
        edit.alphaEditText.setText("0.5");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(2, shadowOf(edit).getResultCode());
        ZIndexedTileSet updated = MapDatabase.getInstance(edit).getOverlayMapSource(saved.id);
        assertEquals("Main roads", updated.title);
        assertEquals(0.5f, updated.alpha, 0);
    }
}
