/*
 * Backs up the workspace through BackupRestoreActivity and restores it again, running
 * BackupService and RestoreService as Robolectric services. The helpers are used in order: open
 * checks the premium gate and opens the screen, choose answers the document picker,
 * runStartedService runs whichever service the screen started until it stops itself, and restore
 * ticks every box and confirms. The main test takes a snapshot of the workspace files and map
 * sources, backs them up, and restores them twice: once over the same workspace and once after the
 * workspace and database are wiped. Both times the state must match the snapshot. A second test
 * checks that a zip without metadata is refused.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.at.prironor.R;
import com.at.prironor.service.BackupService;
import com.at.prironor.service.RestoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.at.msa.utils.LatLng;
import app.cache.tile.MbTilesDatabase;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.AdsConsentManager;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers block counts for the root path, so any free-space check in the backup sees
        // room to write.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // Prironor Plus bought: the drawer opens this screen only then
        BillingClient.setPurchasesForTest("inapp", Collections.singletonList(new Purchase("{\"productId\":\"ewalkplus.v001\"}", "")));
    }

    @After
    public void tearDown() {
        // The purchase is cleared so the premium state does not leak into other tests in the same
        // process.
        BillingClient.setPurchasesForTest("inapp", null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions, dialog shows
        // and result callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, String text) throws Exception {
        // Parent directories are created first, so nested paths such as "Alps/Lake.kmz" can be
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opened as the drawer's "backup" entry opens it (MainMenuRunnable option 8), behind its gate. */
    private BackupRestoreActivity open() {
        // The looper is drained before isPremium is checked, so work posted since setUp has run.
        idle();
        assertTrue(AdsConsentManager.getInstance(app).isPremium());
        return Robolectric.buildActivity(BackupRestoreActivity.class, new Intent(app, BackupRestoreActivity.class)).setup().get();
    }

    private static View page(BackupRestoreActivity activity, int position) {
        // Page 0 is the backup tab and page 1 the restore tab; getItem returns the tab's fragment,
        // whose view holds the controls.
        return ((Fragment) activity.pagerAdapter.getItem(position)).getView();
    }

    /** Taps "choose file" and picks uri in the system's document picker. */
    private static void choose(BackupRestoreActivity activity, View page, Uri uri) {
        page.findViewById(R.id.chooseFileButton).performClick();
        // The picker was started for a result, so the chosen URI is delivered against that same
        // intent, just as the system picker would do.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Runs the service the screen started, as the system would, until it stops itself. */
    private <T extends Service> void runStartedService(Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Start flags 0 and start id 1 are passed to startCommand. The loop then polls every 50
        // ms, up to 200 times (10 seconds), until the service stops itself. If it never does, the
        // loop just ends and the later text assertions fail.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        idle();
    }

    /** Restores the zip with every box ticked, through the restore tab and its confirmation. */
    private String restore(Uri zip) throws InterruptedException {
        BackupRestoreActivity activity = open();
        View page = page(activity, 1);
        choose(activity, page, zip);
        for (int box : new int[]{R.id.restoreTreksCheckBox, R.id.restoreBaseMapSourcesCheckBox,
                R.id.restoreOverlayMapSourcesCheckBox, R.id.restoreOfflineMapSourcesCheckBox})
            ((CheckBox) page.findViewById(box)).setChecked(true);
        page.findViewById(R.id.restoreButton).performClick();
        idle();
        DialogFragment confirmation = null;
        // The last DialogFragment on the fragment manager is taken as the restore confirmation; if
        // none was shown, confirmation stays null and the click below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment) confirmation = (DialogFragment) fragment;
        ((AlertDialog) confirmation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runStartedService(RestoreService.class);
        // The returned text is the restore tab's finish message, success or error, which is what
        // the tests compare.
        return ((TextView) page.findViewById(R.id.restoreFinishedTextView)).getText().toString();
    }

    /** Every file under dir, by relative path, with its text. */
    private static TreeMap<String, String> files(File dir) throws Exception {
        // Walks the tree breadth-first with a work list. Keys are paths relative to dir, so two
        // workspaces can be compared, and the TreeMap orders them so that equality does not depend
        // on the order in which listFiles returns entries.
        TreeMap<String, String> files = new TreeMap<>();
        List<File> todo = new ArrayList<>(Collections.singletonList(dir));
        while (!todo.isEmpty()) {
            File file = todo.remove(0);
            if (file.isDirectory()) Collections.addAll(todo, file.listFiles());
            else files.put(dir.toPath().relativize(file.toPath()).toString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return files;
    }

    private static List<String> titles(List<? extends MapLayerBase> sources) {
        List<String> titles = new ArrayList<>();
        for (MapLayerBase source : sources) titles.add(source.title);
        return titles;
    }

    @Test
    public void backupRestoredIntoAnEmptyWorkspaceBringsBackTreksAndSources() throws Exception {
        // A trek in a subdirectory checks that nested folders are backed up and restored with
        // their relative paths.
        write(new File(WorkspaceFiles.treksDirectory(app), "Ridge.kml"), "<kml/>");
        write(new File(WorkspaceFiles.treksDirectory(app), "Alps/Lake.kmz"), "zip");
        MapDatabase db = MapDatabase.getInstance(app);
        long base = db.insertBaseMapSourceFields("My topo", "", new LatLng(256, 256), 0, 18, true, true, 20, MapLayerBase.TileSetOrigin.NORTH_WEST,
                "EPSG:3857", null, TileSource.TileProtocol.XYZ, true, true, "https://tiles.example/{z}/{x}/{y}.png", null, null, null, TileSetConfig.TileSetType.NONE);
        long overlay = db.insertOverlayMapSourceFields("Trails", "", new LatLng(256, 256), 0, 18, true, true, 20, MapLayerBase.TileSetOrigin.NORTH_WEST,
                "EPSG:3857", null, TileSource.TileProtocol.XYZ, true, true, "https://trails.example/{z}/{x}/{y}.png", null, null, null, 1, 0.5f);
        // The offline source comes back with its sourceFile, which is then filled with one tile so
        // the backed-up map file has real content.
        MapSourceConfig offline = db.insertOfflineMapSourceFields("Valley", null, new LatLng(256, 256), 1, 2, true, true, 0, MapLayerBase.TileSetOrigin.NORTH_WEST,
                "EPSG:3857", null, 0, 0.5f, MapSourceConfig.LayerKind.BASE, MapSourceConfig.FileType.MBTILES, MapSourceConfig.ImageFormat.PNG,
                new ArrayList<>(), 44, 5, 46, 7);
        MbTilesDatabase mbtiles = new MbTilesDatabase(app, offline.sourceFile);
        mbtiles.putTile(1, 1, 1, new byte[]{1});
        mbtiles.close();
        // Tile samples are named by the source's database id, which is why the restore must keep
        // or reproduce the ids for the file snapshot to match.
        write(new File(WorkspaceFiles.tileSamplesDirectory(app), "base-map-sources/" + base + ".png"), "base sample");
        write(new File(WorkspaceFiles.tileSamplesDirectory(app), "overlay-map-sources/" + overlay + ".png"), "overlay sample");
        File workspace = AppPreferences.getWorkspaceLocation(app);
        // This snapshot of every file in the workspace is the reference for both restores below.
        TreeMap<String, String> before = files(workspace);

        // back up everything into a document the user picks
        BackupRestoreActivity activity = open();
        View page = page(activity, 0);
        // The backup is written to the cache directory, outside the workspace, so it survives when
        // the workspace is deleted.
        Uri zip = Uri.fromFile(new File(app.getCacheDir(), "backup_today.ewk"));
        choose(activity, page, zip);
        for (int box : new int[]{R.id.saveTreksCheckBox, R.id.saveBaseMapSourcesCheckBox,
                R.id.saveOverlayMapSourcesCheckBox, R.id.saveOfflineMapSourcesCheckBox})
            ((CheckBox) page.findViewById(box)).setChecked(true);
        page.findViewById(R.id.saveButton).performClick();
        runStartedService(BackupService.class);
        assertEquals(app.getString(R.string.backup_activity_backup_tab_backup_finished_success_message),
                ((TextView) page.findViewById(R.id.backupFinishedTextView)).getText().toString());

        String success = app.getString(R.string.backup_activity_restore_tab_restore_finished_success_message);
        // restored over the workspace as it is: every source once, the same files
        assertEquals(success, restore(zip));
        // Restoring over the existing data must not duplicate sources; assertSources expects
        // exactly one of each.
        assertSources(before, workspace);

        // a new device: empty workspace, no map sources
        assertTrue(WorkspaceFiles.deleteRecursively(workspace));
        // The singleton is cleared before the database file is deleted, so the next getInstance
        // opens a new empty database instead of reusing the old one.
        MapDatabase.instance = null;
        app.deleteDatabase("prironor.sqlite3");
        assertEquals(success, restore(zip));
        assertSources(before, workspace);
    }

    private void assertSources(TreeMap<String, String> files, File workspace) throws Exception {
        MapDatabase db = MapDatabase.getInstance(app);
        // Each list must hold exactly one title, so a restore that added a second copy of a source
        // would fail here.
        assertEquals(Collections.singletonList("My topo"), titles(db.getBaseMapSources()));
        assertEquals(Collections.singletonList("Trails"), titles(db.getOverlayMapSources()));
        assertEquals(Collections.singletonList("Valley"), titles(db.getOfflineMapSources()));
        // half-opaque sources keep their opacity
        assertEquals(0.5f, db.getOverlayMapSources().get(0).alpha, 0);
        assertEquals(0.5f, db.getOfflineMapSources().get(0).alpha, 0);
        // treks, the map file (named by its new id, here the same) and the tile samples
        assertEquals(files, files(workspace));
    }

    @Test
    public void backupWithoutMetadataIsRefused() throws Exception {
        write(new File(WorkspaceFiles.treksDirectory(app), "Ridge.kml"), "<kml/>");
        // The zip holds only a trek entry and no metadata, so RestoreService must reject it before
        // touching anything.
        File zip = new File(app.getCacheDir(), "other.ewk");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("treks/Other.kml"));
            out.write("<kml/>".getBytes(StandardCharsets.UTF_8));
        }
        // The error message has its "$1" replaced by the error name, so the expected text is built
        // the same way.
        assertEquals(app.getString(R.string.backup_activity_restore_tab_restore_finished_error_message)
                .replace("$1", RestoreService.RestoreError.UNABLE_TO_READ_METADATA.name()), restore(Uri.fromFile(zip)));
        // the treks are left as they were
        assertEquals(Collections.singleton("Ridge.kml"), files(WorkspaceFiles.treksDirectory(app)).keySet());
    }
}
