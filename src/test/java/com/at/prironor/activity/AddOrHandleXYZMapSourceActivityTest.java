/*
 * Drives adding and editing an XYZ tile base map against a local TileServer, through the same
 * screens a user passes. Robolectric does not start activities, so each started intent is taken
 * from the starter's shadow and built by hand, and results travel back with receiveResult against
 * the intent they answer. The first test probes the zoom range, picks a tile sample, saves to
 * MapDatabase and passes the result back through AddMapSourceActivity to MapsActivity. It then
 * edits the source and probes its tile size. The second test checks that bad templates are refused
 * and that an unreachable server leaves the full zoom range.
 */
package com.at.prironor.activity;

import static com.at.prironor.activity.TileServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.at.prironor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.map.layers.TileSetConfig;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.trek.dialog.TileSamplePickerDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddOrHandleXYZMapSourceActivityTest {
    private TileServer server;
    /**
     * Kept between openNew and the test so each result can be delivered against the intent that
     * asked for it.
     */
    private Intent chooserIntent, xyzIntent;
    private AddMapSourceActivity chooser;

    @Before
    public void startServer() throws Exception {
        // A fresh tile server for each test, stopped after it.
        server = new TileServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** MapsActivity menu → AddMapSourceActivity → the XYZ screen it starts for a new base map. */
    private AddOrHandleXYZMapSourceActivity openNew(MapsActivity maps) {
        shadowOf(maps).clickMenuItem(R.id.maps_activity_action_new_base_map);
        chooserIntent = shadowOf(maps).getNextStartedActivity();
        chooser = Robolectric.buildActivity(AddMapSourceActivity.class, chooserIntent).setup().get();
        chooser.findViewById(R.id.add_xyz_map_source_button).performClick();
        xyzIntent = shadowOf(chooser).getNextStartedActivity();
        // The same screen later gets "EDIT" when opened from a source's menu.
        assertEquals("NEW", xyzIntent.getStringExtra("ACTION"));
        return Robolectric.buildActivity(AddOrHandleXYZMapSourceActivity.class, xyzIntent).setup().get();
    }

    @Test
    public void newSourceIsProbedSampledSavedAndListed() throws Exception {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)).setup().get();
        AddOrHandleXYZMapSourceActivity xyz = openNew(maps);
        xyz.titleEditText.setText("My tiles");
        xyz.urlSchemaEditText.setText(server.url() + "/tiles/{z}/{x}/{y}.png");

        xyz.detectZoomLevelsButton.performClick();
        // The probe runs off the main thread; await polls until the button is enabled again, which
        // marks it done.
        await(() -> xyz.detectZoomLevelsButton.isEnabled());
        // 3 to 12 is the range this TileServer answers for.
        assertEquals("3", xyz.minZoomLevelSpinner.getSelectedItem());
        assertEquals("12", xyz.maxZoomLevelSpinner.getSelectedItem());
        // the sample picker starts at 0/0/0, which the server does not serve, then takes a preset at zoom 12
        xyz.findViewById(R.id.changeTileSampleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TileSamplePickerDialog picker = null;
        for (Fragment f : xyz.getSupportFragmentManager().getFragments()) if (f instanceof TileSamplePickerDialog) picker = (TileSamplePickerDialog) f;
        // Copied to a local that is never reassigned, so the await lambdas may use it.
        TileSamplePickerDialog dialog = picker;
        await(() -> dialog.errorView.getVisibility() == View.VISIBLE);
        assertEquals(xyz.getString(R.string.alertdialog_tile_sample_picker_tile_download_error), dialog.errorView.getText().toString());
        ((Spinner) dialog.getDialog().findViewById(R.id.tileSampleCoordinateSpinner)).setSelection(4); // Mont Blanc
        await(() -> dialog.sampleBitmap != null);
        assertEquals("12", dialog.zInput.getText().toString());
        // A preset fixes the zoom, so the z field shows 12 and is locked.
        assertFalse(dialog.zInput.isEnabled());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // setImageBitmap(null) leaves a drawable without a bitmap till the tile is loaded
        await(() -> xyz.tileSampleImageView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) xyz.tileSampleImageView.getDrawable()).getBitmap() != null);

        xyz.findViewById(R.id.saveButton).performClick();
        assertTrue(xyz.isFinishing());
        // The chooser and then MapsActivity pass on this same result code 2.
        assertEquals(2, shadowOf(xyz).getResultCode());
        TileSetConfig saved = null;
        for (TileSetConfig s : MapDatabase.getInstance(xyz).getBaseMapSources()) if (s.title.equals("My tiles")) saved = s;
        assertNotNull(saved);
        assertEquals(3, saved.minZoom);
        assertEquals(12, saved.maxZoom);
        // No size probe ran, and 256 is stored.
        assertEquals(256.0, saved.tileSize.latitude, 0);
        assertEquals(server.url() + "/tiles/{z}/{x}/{y}.png", saved.urlSchema);
        // Fetching a sample through the saved source proves the stored template reaches the
        // server.
        assertNotNull(AppUtils.downloadMapTileSample(xyz, saved, null));

        // the result goes back through the chooser to MapsActivity, which lists the source and asks the map to reload
        shadowOf(chooser).receiveResult(xyzIntent, 2, null);
        assertTrue(chooser.isFinishing());
        assertEquals(2, shadowOf(chooser).getResultCode());
        shadowOf(maps).receiveResult(chooserIntent, 2, null);
        assertEquals(2, shadowOf(maps).getResultCode());
        await(() -> TileServer.findText(maps.findViewById(R.id.viewPager), "My tiles") != null);

        // edit it from its row's menu: the tile size probe reads a tile at its minimum zoom (512 x 512)
        TileServer.clickPopupItem(TileServer.rowButton(maps.findViewById(R.id.viewPager), "My tiles", R.id.menuImageButton), 0);
        Intent editIntent = shadowOf(maps).getNextStartedActivity();
        assertEquals("EDIT", editIntent.getStringExtra("ACTION"));
        AddOrHandleXYZMapSourceActivity edit = Robolectric.buildActivity(AddOrHandleXYZMapSourceActivity.class, editIntent).setup().get();
        assertEquals("My tiles", edit.titleEditText.getText().toString());
        assertEquals("3", edit.minZoomLevelSpinner.getSelectedItem());
        edit.detectTilesSizeButton.performClick();
        await(() -> edit.detectTilesSizeButton.isEnabled());
        // Position 1 is the 512 choice, as the stored size after saving shows.
        assertEquals(1, edit.tilesSizeSpinner.getSelectedItemPosition());
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(2, shadowOf(edit).getResultCode());
        assertEquals(512.0, MapDatabase.getInstance(edit).getBaseMapSource(saved.id).tileSize.latitude, 0);
    }

    @Test
    public void badTemplatesAreRefused() throws Exception {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)).setup().get();
        AddOrHandleXYZMapSourceActivity xyz = openNew(maps);
        int before = MapDatabase.getInstance(xyz).getBaseMapSources().size();
        xyz.titleEditText.setText("No tiles");
        // One template lacks {y} and one uses ftp; each save must show the error and keep the
        // screen open.
        for (String template : new String[]{server.url() + "/tiles/{z}/{x}.png", "ftp://127.0.0.1/{z}/{x}/{y}.png"}) {
            xyz.urlSchemaEditText.setText(template);
            xyz.findViewById(R.id.saveButton).performClick();
            assertEquals(View.VISIBLE, xyz.urlSchemaErrorTextView.getVisibility());
            assertFalse(xyz.isFinishing());
        }
        // zoom range from an unreachable server: nothing answers, so the full range stays
        xyz.urlSchemaEditText.setText("http://127.0.0.1:1/{z}/{x}/{y}.png");
        xyz.detectZoomLevelsButton.performClick();
        // A valid template clears the error shown for the previous one.
        assertEquals(View.GONE, xyz.urlSchemaErrorTextView.getVisibility());
        await(() -> xyz.detectZoomLevelsButton.isEnabled());
        assertEquals("0", xyz.minZoomLevelSpinner.getSelectedItem());
        assertEquals("21", xyz.maxZoomLevelSpinner.getSelectedItem());
        // No save happened, so the source count is unchanged.
        assertEquals(before, MapDatabase.getInstance(xyz).getBaseMapSources().size());
    }
}
