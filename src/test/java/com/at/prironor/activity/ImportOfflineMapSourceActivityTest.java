/*
 * Imports an MBTiles file through ImportOfflineMapSourceActivity, which is reached from the maps
 * screen's menu. The test tries an invalid file first, then a valid file, and checks the saved
 * source's bounds, zoom range, type and copied file. The source is then edited from its row menu
 * in the offline tab, where a title that is too long is refused, and the new name is written into
 * the file's metadata. Finally it is deleted after confirmation, which removes both the database
 * row and the file. The pick helper drives the document chooser and waits for either outcome.
 */
package com.at.prironor.activity;

import static com.at.prironor.activity.TileServer.await;
import static com.at.prironor.activity.TileServer.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.cache.tile.MbTilesDatabase;
import app.map.layers.MapSourceConfig;
import app.mapdb.MapDatabase;
import shared.utils.CommonUtils;

/**
 * The tall screen qualifier lets all the form fields and list rows lay out, so findText and
 * rowButton can find them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ImportOfflineMapSourceActivityTest {

    /** Picks the file through the document chooser the screen starts and waits until it is read. */
    private static void pick(ImportOfflineMapSourceActivity activity, File file) throws Exception {
        // The chooser is checked to be an ACTION_OPEN_DOCUMENT intent, and the file's URI is
        // returned as its result.
        activity.findViewById(R.id.choose_file_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The wait ends when reading has stopped and either the details or the invalid-file error
        // is showing, so the same helper serves both valid and invalid picks.
        await(() -> activity.progressBar.getVisibility() == View.GONE
                && (activity.detailsLayout.getVisibility() == View.VISIBLE || activity.invalidFileErrorTextView.getVisibility() == View.VISIBLE));
    }

    @Test
    public void importedMbTilesIsListedEditedAndDeleted() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        File notAMap = new File(dir, "notes.mbtiles");
        // The file has an .mbtiles name but is plain text, so opening it as a database fails.
        try (FileOutputStream out = new FileOutputStream(notAMap)) {
            out.write("not a database".getBytes());
        }
        File alps = new File(dir, "alps.mbtiles");
        MbTilesDatabase source = new MbTilesDatabase(RuntimeEnvironment.getApplication(), alps);
        source.putMetadata("name", "Alps");
        source.putMetadata("format", "png");
        source.putMetadata("type", "overlay");
        // The two tiles, at zoom 5 and zoom 8, set the zoom range to 5–8. The zoom 8 tile sits
        // inside the zoom 5 tile: its y is 90 / 2^3 = 11.25 and its x is 133 / 8 ≈ 16.6. So the
        // bounds are those of tile (16, 11) at zoom 5.
        source.putTile(5, 16, 11, TileServer.png(256));
        source.putTile(8, 133, 90, TileServer.png(256));
        source.close();

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)).setup().get();
        shadowOf(maps).clickMenuItem(R.id.maps_activity_action_import_offline_map);
        Intent importIntent = shadowOf(maps).getNextStartedActivity();
        ImportOfflineMapSourceActivity importer = Robolectric.buildActivity(ImportOfflineMapSourceActivity.class, importIntent).setup().get();

        pick(importer, notAMap);
        assertEquals(View.VISIBLE, importer.invalidFileErrorTextView.getVisibility());
        // After an invalid file, saving stays disabled.
        assertFalse(importer.saveButton.isEnabled());

        pick(importer, alps);
        assertEquals(View.VISIBLE, importer.detailsLayout.getVisibility());
        assertEquals("Alps", importer.nameEditText.getText().toString());
        assertEquals(1, importer.formatSpinner.getSelectedItemPosition()); // PNG
        assertEquals(1, importer.typeSpinner.getSelectedItemPosition()); // overlay
        // A z-index of 2 is entered and later read back both from the database and from the edit
        // form.
        importer.zIndexEditText.setText("2");
        importer.saveButton.performClick();
        // Saving copies the file in the background, so the test waits for the activity to finish
        // instead of asserting right away.
        await(importer::isFinishing);
        assertEquals(2, shadowOf(importer).getResultCode());
        MapSourceConfig imported = MapDatabase.getInstance(maps).getOfflineMapSources().get(0);
        assertEquals("Alps", imported.title);
        assertEquals(5, imported.minZoom);
        assertEquals(8, imported.maxZoom);
        assertEquals(2, imported.zIndex);
        assertEquals(CommonUtils.tileToLatitude(11, 5), imported.north, 1e-9); // tile y 11 at zoom 5
        // The southern edge is the top of the next tile row, y 12 at zoom 5.
        assertEquals(CommonUtils.tileToLatitude(12, 5), imported.south, 1e-9);
        assertEquals(MapSourceConfig.LayerKind.OVERLAY, imported.type);
        // The picked file is copied into the maps directory under a name built from the new
        // source's id, and the copy is not empty.
        assertEquals(new File(app.mapdb.WorkspaceFiles.mapsDirectory(maps), "map_" + imported.id + ".mbtiles"), imported.sourceFile);
        assertTrue(imported.sourceFile.length() > 0);

        // the offline tab lists it; the map is asked to reload
        shadowOf(maps).receiveResult(importIntent, 2, null);
        // The maps screen passes result code 2 on as its own result, which tells its caller to
        // reload the map.
        assertEquals(2, shadowOf(maps).getResultCode());
        View pager = maps.findViewById(R.id.viewPager);
        await(() -> findText(pager, "Alps") != null);

        // edit its metadata from its row's menu: a name over 50 characters is refused
        TileServer.clickPopupItem(TileServer.rowButton(pager, "Alps", R.id.menuImageButton), 0);
        Intent editIntent = shadowOf(maps).getNextStartedActivity();
        HandleOfflineMapSourceActivity edit = Robolectric.buildActivity(HandleOfflineMapSourceActivity.class, editIntent).setup().get();
        assertEquals("2", edit.zindexEditText.getText().toString());
        // This title is 52 characters long, over the 50 allowed, so saving shows an error that
        // mentions 50 and the activity stays open.
        edit.titleEditText.setText("A very long name for a map of the Alps, far too long");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(View.VISIBLE, edit.titleErrorTextView.getVisibility());
        assertTrue(edit.titleErrorTextView.getText().toString().contains("50"));
        assertFalse(edit.isFinishing());
        edit.titleEditText.setText("Western Alps");
        edit.zindexEditText.setText("5");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(2, shadowOf(edit).getResultCode());
        MapSourceConfig edited = MapDatabase.getInstance(maps).getOfflineMapSource(imported.id);
        assertEquals("Western Alps", edited.title);
        assertEquals(5, edited.zIndex);
        // The edit also writes the new name into the MBTiles metadata, so the file and the
        // database agree.
        MbTilesDatabase file = new MbTilesDatabase(maps, imported.sourceFile);
        assertEquals("Western Alps", file.getMetadata("name"));
        file.close();

        shadowOf(maps).receiveResult(editIntent, 2, null);
        await(() -> findText(pager, "Western Alps") != null);

        // delete it after confirmation: row and file go
        TileServer.clickPopupItem(TileServer.rowButton(pager, "Western Alps", R.id.menuImageButton), 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs asynchronously, so the test waits for the list to empty before checking
        // that the file is gone and the id no longer resolves.
        await(() -> MapDatabase.getInstance(maps).getOfflineMapSources().isEmpty());
        assertFalse(imported.sourceFile.exists());
        assertNull(MapDatabase.getInstance(maps).getOfflineMapSource(imported.id));
    }
}
