/*
 * Copies base, overlay and offline map sources, recorded tracks and search history from the
 * companion pro package into this app, then sets a preference flag marking migration done.
 * onCreate either shows an update prompt, when the pro package reports a version code below 100,
 * or prepares the import screen around a fragment found or added under a fixed tag. A grant for
 * permission request code 0 calls startImport, which runs doImport on a background executor
 * through that fragment's task. The fragment's callbacks swap the text for a progress bar and
 * back, and they move screenState to 1 when the import ends.
 */
package com.at.prironor.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.at.prironor.R;
import com.at.prironor.model.entity.SearchHistoryItem;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.MigrationStartClickListener;
import app.prironor.core.ui.MigrationUpdateClickListener;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.tile.AppUtils;
import app.prironor.api.RouteFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MigrationAssistantActivity extends BaseActivity implements RouteFragment.FragmentListener {

    /**
     * Tag that findOrAdd uses to locate the fragment holding the import task, so onCreate can find
     * one that already exists.
     */
    private static final String IMPORT_DATA_ASYNC_TASK_FRAGMENT = "IMPORT_DATA_ASYNC_TASK_FRAGMENT";
    /**
     * Parses the date column of search history rows from the pro provider; Locale.US keeps the
     * digits and separators independent of the device locale.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public RouteFragment importFragment;
    /**
     * 0 while the first screen is shown; onPostExecute2 sets it to 1 once the import has finished.
     */
    public int screenState = 0;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public TextView textView;
    public Button button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration_assistant);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        scrollView = this.findViewById(R.id.scrollview);
        textView = this.findViewById(R.id.textview);
        button = this.findViewById(R.id.button);
        progressBar = this.findViewById(R.id.progressBar);

        // Both lookups name the pro package; if either result is null the version check below is
        // skipped and the import screen is prepared instead.
        Integer versionCode = AppUtils.getVersionCode(this, "com.at.prironor.pro");
        String versionName = AppUtils.getVersionName(this, "com.at.prironor.pro");

        // The installed pro app must be recent enough to export its data
        if (versionCode != null && versionName != null && versionCode < 100) {
            String updateRequiredText = getString(R.string.migration_assistant_activity_update_required_textview);
            // Placeholder $1 receives the required version text and $2 the installed version name
            // of the pro package.
            updateRequiredText = updateRequiredText.replace("$1", "1.1.0");
            updateRequiredText = updateRequiredText.replace("$2", versionName);
            textView.setText(updateRequiredText);
            button.setText(R.string.migration_assistant_activity_update_required_button);
            button.setOnClickListener(new MigrationUpdateClickListener(this));
        } else {
            // importFragment is assigned only on this branch, so startImport depends on onCreate
            // having taken it.
            importFragment = RouteFragment.findOrAdd(this, IMPORT_DATA_ASYNC_TASK_FRAGMENT);

            // A task already running in the found fragment means the import was started earlier,
            // so the progress bar replaces the text at once.
            if (importFragment.running) {
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            button.setOnClickListener(new MigrationStartClickListener(this));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        boolean allGranted = grantResults.length > 0;
        // Stops at the first result that is not granted; one denial is enough to refuse the
        // import.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        // Request code 0 starts the import only if every permission was granted. An empty result
        // array, which is how an interrupted request arrives, counts as denied.
        switch (permsRequestCode) {
            case 0:
                if (allGranted) {
                    startImport();
                } else {
                    Toast.makeText(this, R.string.denied_permission_write_external_storage, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Requires importFragment to be set, which happens only when onCreate did not show the update
     * prompt.
     */
    public final void startImport() {
        importFragment.task = new RouteFragment.FragmentTask() {
            @Override
            public Object doInBackground(Object[] params) {
                doImport(MigrationAssistantActivity.this);
                return null;
            }
        };
        importFragment.task.owner = importFragment;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the serial default executor.
        importFragment.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Works in five stages in a fixed order, and each database stage sits between beginWrite and
     * endWrite. A local table is cleared only after the provider returns a non-null cursor, so a
     * missing or failing provider leaves that table unchanged. The migration flag at the end is
     * set whenever no exception escapes an earlier stage, even if some stages imported nothing.
     */
    private void doImport(Activity activity) {
        MapDatabase.getInstance(activity).beginWrite();
        // Try-with-resources closes the cursor, and the catch swallows any failure, so endWrite
        // below still runs after an error.
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.at.prironor.pro.MigrationAssistantContentProvider/base_map_source"), null, null, null, null)) {
            if (cursor != null) {
                // Rows are removed only once the cursor exists, and then replaced row by row with
                // the pro copies.
                MapDatabase.getInstance(activity).getWritableDatabase().delete("BASE_MAP_SOURCE", null, null);
                while (cursor.moveToNext()) {
                    TileSetConfig tileSetConfig = MapDatabase.getInstance(activity).readBaseMapSource(cursor);
                    // Logs each imported source with its bulk download setting.
                    Log.i(activity.getClass().getName(), "- " + tileSetConfig.title + " (dl: " + tileSetConfig.bulkDownloadAllowed + ")");
                    MapDatabase.getInstance(activity).insertBaseMapSource(tileSetConfig);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapDatabase.getInstance(activity).endWrite();

        MapDatabase.getInstance(activity).beginWrite();
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.at.prironor.pro.MigrationAssistantContentProvider/overlay_map_source"), null, null, null, null)) {
            if (cursor != null) {
                // Local overlay sources are reset and then rebuilt from the provider rows.
                MapDatabase.getInstance(activity).resetOverlayMapSources();
                while (cursor.moveToNext()) {
                    MapDatabase.getInstance(activity).insertOverlayMapSource(MapDatabase.getInstance(activity).readOverlayMapSource(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapDatabase.getInstance(activity).endWrite();

        MapDatabase.getInstance(activity).beginWrite();
        // Unlike the two stages above, this cursor is closed by hand at the end of the loop, and
        // there is no catch around it.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.at.prironor.pro.MigrationAssistantContentProvider/offline_map_source"), null, null, null, null);
        if (cursor != null) {
            MapDatabase.getInstance(activity).deleteAllOfflineMapSources();
            while (cursor.moveToNext()) {
                MapSourceConfig offlineMapSource = MapDatabase.getInstance(activity).readOfflineMapSource(cursor);
                Log.i(activity.getClass().getName(), "- " + offlineMapSource.title);

                File sdcardSourceFile = offlineMapSource.sourceFile;
                // Swaps this package name for the pro one in the path, e.g. ".../<this
                // package>/maps/a.map" becomes ".../com.at.prironor.pro/maps/a.map". Every occurrence
                // is replaced.
                String priroNorProSourcePath = sdcardSourceFile.getAbsolutePath().replace(activity.getApplicationContext().getPackageName(), "com.at.prironor.pro");
                File priroNorProSourceFile = new File(priroNorProSourcePath);
                // renameTo moves the map file from the pro directory to the local path. The row is
                // inserted only if the file existed and the move succeeded, so after the delete
                // above any source whose file could not be moved is dropped.
                if (priroNorProSourceFile.exists() && priroNorProSourceFile.renameTo(sdcardSourceFile)) {
                    //Map source file has been successfully moved, save changes to DB
                    ContentValues values = MapDatabase.toContentValues(offlineMapSource);
                    MapDatabase.getInstance(activity).getWritableDatabase().insert("OFFLINE_MAP_SOURCE", null, values);
                }
            }
            cursor.close();
        }
        MapDatabase.getInstance(activity).endWrite();

        // recorded tracks
        File tracksDir = WorkspaceFiles.treksDirectory(activity);

        // Uses the same package-name swap as for map files to find the pro copy of the tracks
        // directory.
        String priroNorProSourcePath = tracksDir.getAbsolutePath().replace(activity.getApplicationContext().getPackageName(), "com.at.prironor.pro");
        File priroNorProSourceFile = new File(priroNorProSourcePath);

        // The local tracks directory is moved aside first so the pro directory can be renamed into
        // its place; it is restored if that rename fails.
        if (priroNorProSourceFile.exists()) {
            File backupTracksDir = new File(tracksDir.getAbsolutePath() + ".bak");
            // backedUp is false when there is no local tracks directory or when moving it aside
            // fails; in both cases there is nothing to restore or delete later.
            boolean backedUp = tracksDir.exists() && tracksDir.renameTo(backupTracksDir);
            if (priroNorProSourceFile.renameTo(tracksDir)) {
                if (backedUp) {
                    WorkspaceFiles.deleteRecursively(backupTracksDir);
                }
            } else {
                // The restore is tried only if a backup was made, and a failure is logged.
                if (backedUp && !backupTracksDir.renameTo(tracksDir)) {
                    Log.w(activity.getClass().getName(), "Unable to restore tracks directory: " + backupTracksDir.getAbsolutePath());
                }
                Log.w(activity.getClass().getName(), "Unable to delete origin file: " + priroNorProSourceFile.getAbsolutePath());
            }
        }

        MapDatabase.getInstance(activity).beginWrite();
        // Search history rows are read one by one and rebuilt as SearchHistoryItem objects before
        // they are inserted.
        Cursor historyCursor = activity.getContentResolver().query(Uri.parse("content://com.at.prironor.pro.MigrationAssistantContentProvider/search_history_item"), null, null, null, null);
        if (historyCursor != null) {
            MapDatabase.getInstance(activity).getWritableDatabase().delete("SEARCH_HISTORY_ITEM", null, null);
            while (historyCursor.moveToNext()) {

                long id = historyCursor.getLong(historyCursor.getColumnIndex("id_search_history_item"));
                Date date = null;
                try {
                    // An unparseable date is logged and leaves date null, which is then stored as
                    // a null column below.
                    date = dateFormat.parse(historyCursor.getString(historyCursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String title = historyCursor.getString(historyCursor.getColumnIndex("title"));
                String description = historyCursor.getString(historyCursor.getColumnIndex("description"));
                String place_id = historyCursor.getString(historyCursor.getColumnIndex("place_id"));
                String attribution = historyCursor.getString(historyCursor.getColumnIndex("attribution"));
                Double latitude = historyCursor.getDouble(historyCursor.getColumnIndex("latitude"));
                Double longitude = historyCursor.getDouble(historyCursor.getColumnIndex("longitude"));
                String phone_number = historyCursor.getString(historyCursor.getColumnIndex("phone_number"));
                String website_url = historyCursor.getString(historyCursor.getColumnIndex("website_url"));

                SearchHistoryItem searchHistoryItem = new SearchHistoryItem(id, date, title, description, place_id, attribution, latitude, longitude, phone_number, website_url);

                // The insert keeps the pro app's id_search_history_item values, so ids stay the
                // same across the migration.
                SQLiteDatabase writableDatabase = MapDatabase.getInstance(activity).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id_search_history_item", searchHistoryItem.getId());
                // The parsed date is written with MapDatabase's own formatter, not with this
                // class's dateFormat.
                values.put("date", searchHistoryItem.getDate() != null ? MapDatabase.dateFormat.format(searchHistoryItem.getDate()) : null);
                values.put("title", searchHistoryItem.getTitle());
                values.put("description", searchHistoryItem.getDescription());
                values.put("place_id", searchHistoryItem.getPlaceId());
                values.put("attribution", searchHistoryItem.getAttribution());
                values.put("latitude", searchHistoryItem.getLatitude());
                values.put("longitude", searchHistoryItem.getLongitude());
                values.put("phone_number", searchHistoryItem.getPhoneNumber());
                values.put("website_url", searchHistoryItem.getWebsiteUrl());
                writableDatabase.insert("SEARCH_HISTORY_ITEM", null, values);


            }
            historyCursor.close();
        }
        MapDatabase.getInstance(activity).endWrite();

        SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(activity);
        editor.putBoolean("MIGRATION_ASSISTANT.IS_MIGRATION_DONE", true);
        // commit writes synchronously, which is acceptable here because doImport runs on a
        // background thread.
        editor.commit();
    }

    @Override
    public void onPreExecute2(String taskTag) {
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute2(String taskTag, Object result) {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.migration_assistant_activity_second_screen_textview);
        button.setText(R.string.migration_assistant_activity_second_screen_button);
        screenState = 1;
    }

    @Override
    public void onProgress(String taskTag, Object... params) {
    }

    @Override
    public void onCancelled2(String taskTag) {

    }

}
