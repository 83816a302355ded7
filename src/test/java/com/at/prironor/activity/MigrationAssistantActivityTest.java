/*
 * Tests the assistant that imports data from the pro package. A provider registered under the pro
 * authority serves one search-history row, and the package manager is given a pro PackageInfo with
 * a chosen version. The import runs off the main thread, so tests poll until screenState leaves 0.
 * They then check the done flag in shared preferences, the imported row in MapDatabase, and that
 * an existing track file survives. A pro version below 1.1.0 instead shows an update notice whose
 * button opens the pro package's market page.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

@RunWith(RobolectricTestRunner.class)
public class MigrationAssistantActivityTest {
    static final String PRO = "com.at.prironor.pro";

    /** The pro app's migration provider; it shares only its search history. */
    public static class ProMigrationProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every other table path returns null, so the search history is the only table with
            // rows to import.
            if (!uri.getLastPathSegment().equals("search_history_item")) return null;
            MatrixCursor history = new MatrixCursor(new String[]{"id_search_history_item", "date", "title", "description",
                    "place_id", "attribution", "latitude", "longitude", "phone_number", "website_url"});
            // The single row has id 3, the key theProAppsDataIsImported looks up in
            // SEARCH_HISTORY_ITEM; the optional columns are left null.
            history.addRow(new Object[]{3, "2020-05-01 10:00:00.000", "Col de la Forclaz", "Pass", "p1", null, 45.81, 6.86, null, null});
            return history;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static MigrationAssistantActivity openWithPro(int versionCode, String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pro = new PackageInfo();
        pro.packageName = PRO;
        pro.versionCode = versionCode;
        pro.versionName = versionName;
        // Installing this PackageInfo makes the pro package present; its versionName appears in
        // the update message, as anOldProAppMustBeUpdatedFirst expects.
        shadowOf(app.getPackageManager()).installPackage(pro);
        // as the drawer's option 11 starts it
        return Robolectric.buildActivity(MigrationAssistantActivity.class,
                new Intent(app, MigrationAssistantActivity.class)).setup().get();
    }

    @Test
    public void theProAppsDataIsImported() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = PRO + ".MigrationAssistantContentProvider";
        info.packageName = PRO;
        // Creates the provider with the pro authority, so content queries for that authority reach
        // it.
        Robolectric.buildContentProvider(ProMigrationProvider.class).create(info);
        // Granted before the activity starts, so the permission check passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MigrationAssistantActivity assistant = openWithPro(110, "1.1.0");

        assistant.button.performClick();
        // Up to 250 polls of 20 ms, about five seconds, for the background import to move
        // screenState off 0. Each pass idles the main looper so the posted result runs.
        for (int i = 0; i < 250 && assistant.screenState == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(assistant.getString(R.string.migration_assistant_activity_second_screen_textview), assistant.textView.getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("MIGRATION_ASSISTANT.IS_MIGRATION_DONE", false));
        try (Cursor rows = MapDatabase.getInstance(app).getReadableDatabase().rawQuery(
                "select title from SEARCH_HISTORY_ITEM where id_search_history_item = ?", new String[]{"3"})) {
            assertTrue(rows.moveToFirst());
            assertEquals("Col de la Forclaz", rows.getString(0));
        }

        // On the second screen, the same button closes the assistant.
        assistant.button.performClick();
        assertTrue(assistant.isFinishing());
    }

    @Test
    public void recordedTracksStayWhenTheProAppHasNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A track file that exists before the import; no provider is registered here, and the
        // import must leave the file in place.
        File walk = new File(WorkspaceFiles.treksDirectory(app), "walk.kmz");
        assertTrue(walk.createNewFile());
        MigrationAssistantActivity assistant = openWithPro(110, "1.1.0");

        assistant.button.performClick();
        for (int i = 0; i < 250 && assistant.screenState == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("MIGRATION_ASSISTANT.IS_MIGRATION_DONE", false));
        assertTrue(walk.exists());
    }

    @Test
    public void anOldProAppMustBeUpdatedFirst() {
        // Version code 99 with name 1.0.9 is below the required 1.1.0, so the update notice shows
        // instead of the import.
        MigrationAssistantActivity assistant = openWithPro(99, "1.0.9");
        assertEquals("The migration needs version 1.1.0 or later of the other app (installed: 1.0.9).", assistant.textView.getText().toString());
        assistant.button.performClick();
        assertEquals("market://details?id=" + PRO,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
