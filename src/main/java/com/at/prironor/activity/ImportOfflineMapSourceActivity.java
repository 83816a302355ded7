/*
 * Lets the user pick an MBTiles file, copies it into a temporary folder when it arrives as a
 * content URI, reads its tile size, zoom range, bounds, name, description, format and type in the
 * background, and fills a details form for saving it as a map source. Work runs in three task
 * fragments found or added by tag. Each fragment reports back through onPreExecute2 and
 * onPostExecute2, which switch on that tag to show progress and update views. A copy result feeds
 * loadMapFile, whose fetch task fills the public map-info fields that onPostExecute2 then reads,
 * so those fields only hold a file's values after its fetch result arrives. The form state and
 * those map infos survive recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.at.prironor.R;

import app.ui.callbacks.ImportCancelClickListener;
import app.ui.callbacks.ImportMapSourceClickListener;
import app.ui.callbacks.ImportOfflineMapSourceClickListener;
import app.ui.callbacks.ImportOfflineMapSourceResultListener;
import app.ui.callbacks.BaseActivity;
import com.at.msa.utils.LatLng;
import app.cache.tile.MbTilesDatabase;
import app.map.layers.MapSourceConfig.FileType;
import app.map.layers.MapSourceConfig.ImageFormat;
import app.map.layers.MapSourceConfig.LayerKind;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.RouteFragment;
import app.trek.dialog.MessageDialogFragment;
import app.ui.dialog.FilePickerDialog;
import app.map.tile.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the FragmentListener for its task fragments; the tag passed to each callback picks which
 * task's UI is updated.
 */
public class ImportOfflineMapSourceActivity extends BaseActivity implements RouteFragment.FragmentListener {
    /**
     * These tags name the task fragments and are also the case labels in onPreExecute2 and
     * onPostExecute2, so each must stay distinct.
     */
    private static final String COPY_MAP_ASYNC_TASK_FRAGMENT = "COPY_MAP_ASYNC_TASK_FRAGMENT";
    private static final String FETCH_MAP_INFOS_ASYNC_TASK_FRAGMENT = "FETCH_MAP_INFOS_ASYNC_TASK_FRAGMENT";
    private static final String IMPORT_MAP_ASYNC_TASK_FRAGMENT = "IMPORT_MAP_ASYNC_TASK_FRAGMENT";
    /**
     * Used both as the file picker dialog's fragment tag and as the result key listened for in
     * onCreate.
     */
    private static final String IMPORT_OFFLINE_MAP_DIALOG = "IMPORT_OFFLINE_MAP_DIALOG";

    public EditText chooseFileEditText;
    public ProgressBar progressBar;
    public TextView invalidFileErrorTextView;
    public LinearLayout detailsLayout;
    public EditText nameEditText;
    public TextView nameErrorTextView;
    public EditText descriptionEditText;
    public Spinner formatSpinner;
    public Spinner typeSpinner;
    public Spinner tileSetOriginSpinner;
    public EditText zIndexEditText;
    public RadioButton copyRadioButton;
    public RadioButton cutRadioButton;
    public Button saveButton;

    /**
     * The map infos below are written inside the fetch task's doInBackground and read by
     * onPostExecute2 and onSaveInstanceState.
     */
    public File selectedMapFile;
    /**
     * Starts as MBTILES so onSaveInstanceState has a name to save before any file is fetched; the
     * fetch task also only ever sets MBTILES.
     */
    public FileType selectedFileType = FileType.MBTILES;
    public LatLng tileSize;
    public int minZoomLevel;
    public int maxZoomLevel;
    public double south;
    public double west;
    public double north;
    public double east;
    public String mapName;
    public String mapDescription;
    public ImageFormat tileFormat;
    public LayerKind tileType;

    public RouteFragment copyMapTaskFragment;
    public RouteFragment fetchMapInfosTaskFragment;
    public RouteFragment importMapTaskFragment;
    public MessageDialogFragment progressDialog;

    /**
     * These must match the codes checked in onRequestPermissionsResult and onActivityResult.
     */
    private static final int PERMISSION_REQUEST = 0;
    private static final int ACTIVITY_CHOOSE_FILE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_offline_map_source);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Button chooseFileButton = findViewById(R.id.choose_file_button);
        progressBar = findViewById(R.id.progressBar);
        chooseFileEditText = findViewById(R.id.choose_file_edittext);
        invalidFileErrorTextView = findViewById(R.id.invalid_file_error_textview);
        detailsLayout = findViewById(R.id.details_linear_layout);
        nameEditText = findViewById(R.id.name_edittext);
        nameErrorTextView = findViewById(R.id.name_error_textview);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        formatSpinner = findViewById(R.id.format_spinner);
        typeSpinner = findViewById(R.id.type_spinner);
        tileSetOriginSpinner = findViewById(R.id.tileSetOriginSpinner);
        zIndexEditText = findViewById(R.id.zindex_edittext);
        copyRadioButton = findViewById(R.id.copyRadioButton);
        cutRadioButton = findViewById(R.id.cutRadioButton);
        saveButton = findViewById(R.id.saveButton);

        // Hide the copy/cut choice :
        ViewGroup cutRadioButtonParent = (ViewGroup) cutRadioButton.getParent();
        // Hiding the parent removes the whole copy/cut row, both buttons and their container.
        cutRadioButtonParent.setVisibility(View.GONE);

        // Gives the z-index field a starting value so it is not empty when the form is first
        // shown.
        zIndexEditText.setText("0");

        // findOrAdd returns the existing fragment after recreation. If its task is still running,
        // onPreExecute2 is replayed so the progress bar or dialog comes back. The getTag() null
        // check comes first because a switch on a null String throws NullPointerException.
        copyMapTaskFragment = RouteFragment.findOrAdd(this, COPY_MAP_ASYNC_TASK_FRAGMENT);
        fetchMapInfosTaskFragment = RouteFragment.findOrAdd(this, FETCH_MAP_INFOS_ASYNC_TASK_FRAGMENT);
        importMapTaskFragment = RouteFragment.findOrAdd(this, IMPORT_MAP_ASYNC_TASK_FRAGMENT);
        if(copyMapTaskFragment.getTag()!=null && copyMapTaskFragment.running)
            onPreExecute2(copyMapTaskFragment.getTag());
        if(fetchMapInfosTaskFragment.getTag()!=null && fetchMapInfosTaskFragment.running)
            onPreExecute2(fetchMapInfosTaskFragment.getTag());
        if(importMapTaskFragment.getTag()!=null && importMapTaskFragment.running)
            onPreExecute2(importMapTaskFragment.getTag());

        Button cancelButton = findViewById(R.id.cancelButton);

        // Fails at once with a clear message when the layout lacks these buttons, before any
        // listener is attached.
        if(chooseFileButton==null){
            throw new RuntimeException("Choose file button not found");
        }
        if(cancelButton==null){
            throw new RuntimeException("Cancel button not found");
        }

        chooseFileButton.setOnClickListener(new ImportOfflineMapSourceClickListener(this));
        cancelButton.setOnClickListener(new ImportCancelClickListener(this));
        this.saveButton.setOnClickListener(new ImportMapSourceClickListener(this));

        // When receiving a file selection event from file dialog fragment :
        getSupportFragmentManager().setFragmentResultListener(IMPORT_OFFLINE_MAP_DIALOG, this, new ImportOfflineMapSourceResultListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The Up button leaves with RESULT_CANCELED, the same as abandoning the import.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer with a non-null URI starts the copy; any other result leaves the
        // screen unchanged.
        switch (requestCode) {

            // Offline map chooser result :
            case ACTIVITY_CHOOSE_FILE:
                if (resultCode == RESULT_OK) {
                    final Uri uri = data.getData();
                    if (uri != null) {
                        invalidFileErrorTextView.setVisibility(View.GONE);
                        // The copy task returns the destination File on success and null on every
                        // failure. onPostExecute2 treats null as a copy error.
                        copyMapTaskFragment.task = new RouteFragment.FragmentTask() {
                            @Override
                            public File doInBackground(Object... params) {
                                // Copy file to app-specific folder :
                                String fileNameFromUri = AppUtils.getDisplayName(ImportOfflineMapSourceActivity.this, uri);
                                // Taking getName() of the display name drops any directory parts,
                                // so "a/b/alps.mbtiles" becomes "alps.mbtiles" inside the temp
                                // folder.
                                File destinationFile = new File(WorkspaceFiles.internalTempDirectory(ImportOfflineMapSourceActivity.this), new File(fileNameFromUri).getName());
                                try {
                                    File parentDirectory = destinationFile.getParentFile();
                                    File canonicalParent = destinationFile.getCanonicalFile().getParentFile();
                                    // The canonical parent of the target must be the temp folder
                                    // itself. A display name of ".." survives getName() unchanged,
                                    // but its canonical parent lies outside the folder, so the
                                    // copy returns null.
                                    if(parentDirectory==null || canonicalParent==null || !canonicalParent.equals(parentDirectory.getCanonicalFile())) {
                                        return null;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                // Any earlier file with the same name is removed first. If it
                                // cannot be deleted, the task gives up rather than write over it.
                                if(destinationFile.exists()) {
                                    if(!destinationFile.delete()){
                                        return null;
                                    }
                                }

                                InputStream inputStream = null;
                                try {
                                    // openInputStream can return null for a URI that has no
                                    // content; that case also yields null.
                                    inputStream = getContentResolver().openInputStream(uri);
                                    if(inputStream!=null){
                                        WorkspaceFiles.copyStream(inputStream, new FileOutputStream(destinationFile));
                                        return destinationFile;
                                    }else{
                                        return null;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if(inputStream!=null){
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Reached only after an IOException while opening or copying, so a
                                // partly copied file is not returned.
                                return null;
                            }
                        };
                        // Links the task back to its fragment before it starts, so its callbacks
                        // carry the right tag.
                        copyMapTaskFragment.task.owner = copyMapTaskFragment;
                        // THREAD_POOL_EXECUTOR lets this task run alongside the other tasks
                        // instead of queuing behind them on AsyncTask's serial executor.
                        copyMapTaskFragment.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
        }
    }

    public final void showStorageChooser() {

        // Populate file-picker's configuration :

        // Allowed storage locations :
        List<File> storageRoots = WorkspaceFiles.listStorageRootFiles(this);
        // The roots are turned into an array so they can go into the Bundle as one Serializable.
        File[] storageRootsArray = new File[storageRoots.size()];
        storageRoots.toArray(storageRootsArray);
        String[] tabTitles = new String[storageRoots.size()];
        for (int i=0 ; i<tabTitles.length ; i++) {
            // Tab titles follow the root count. With two roots, the second is the plain SD card
            // label with "$1" removed. With three roots, the tabs read main storage, SD card "1"
            // and SD card "2".
            if(i==0){
                // Local storage (aka "internal storage") :
                tabTitles[i] = getString(R.string.common_main_storage);
            }else if(i==1 && tabTitles.length==2){
                // One unique external storage (aka "external SD card") :
                tabTitles[i] = getString(R.string.common_sd_card).replace("$1", "");
            }else{
                // More than one external storages :
                tabTitles[i] = getString(R.string.common_sd_card).replace("$1", Integer.toString(i));
            }
        }

        // Dialog configuration :
        Bundle extras = new Bundle();
        extras.putString("EXTRA_TITLE", getResources().getString(R.string.import_offline_map_source_activity_choose_file_alert_title));
        extras.putString("EXTRA_MESSAGE", getResources().getString(R.string.import_offline_map_source_activity_choose_file_alert_message));
        extras.putSerializable("EXTRA_ROOT_FOLDERS", storageRootsArray);
        extras.putStringArray("EXTRA_ROOT_FOLDERS_TITLES", tabTitles);
        // The picker offers only files ending in "mbtiles".
        extras.putStringArray("EXTRA_VALID_EXTENSIONS", new String[] {"mbtiles"});

        // create the dialog :
        FilePickerDialog dialog = new FilePickerDialog();
        dialog.setArguments(extras);

        // The dialog's tag matches the result key registered in onCreate.
        dialog.show(getSupportFragmentManager(), IMPORT_OFFLINE_MAP_DIALOG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted stays true only if no entry differs from PERMISSION_GRANTED, which includes an
        // empty grantResults array.
        boolean granted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Any other request code is ignored.
        if(requestCode==PERMISSION_REQUEST){
            if(granted){
                showStorageChooser();
            }else{
                Toast.makeText(this, R.string.denied_permission_read_external_storage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key must match the one written in onSaveInstanceState.
        chooseFileEditText.setText(savedInstanceState.getString("choose_file_edittext_text"));
        progressBar.setVisibility(savedInstanceState.getBoolean("_progress_bar_visible") ? View.VISIBLE : View.GONE);
        invalidFileErrorTextView.setVisibility(savedInstanceState.getBoolean("invalid_file_error_textview_visible") ? View.VISIBLE : View.GONE);
        detailsLayout.setVisibility(savedInstanceState.getBoolean("details_layout_visible") ? View.VISIBLE : View.GONE);
        nameEditText.setText(savedInstanceState.getString("map_name_edittext_text"));
        nameErrorTextView.setVisibility(savedInstanceState.getBoolean("map_name_error_textview_visible") ? View.VISIBLE : View.GONE);
        tileSetOriginSpinner.setSelection(savedInstanceState.getInt("tile_set_origin_spinner_value"));
        saveButton.setEnabled(savedInstanceState.getBoolean("import_button_enabled"));

        // All needed map infos :
        selectedMapFile = (File) savedInstanceState.getSerializable("selected_map_file");
        // The saved value comes from name(), and onSaveInstanceState always writes it, so valueOf
        // gets a valid constant name.
        selectedFileType = FileType.valueOf(savedInstanceState.getString("selected_file_type"));
        tileSize = savedInstanceState.getParcelable("tile_size");
        minZoomLevel = savedInstanceState.getInt("min_zoom_level");
        maxZoomLevel = savedInstanceState.getInt("max_zoom_level");
        south = savedInstanceState.getDouble("south");
        west = savedInstanceState.getDouble("west");
        north = savedInstanceState.getDouble("north");
        east = savedInstanceState.getDouble("east");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("choose_file_edittext_text", chooseFileEditText.getText().toString());
        outState.putBoolean("_progress_bar_visible", progressBar.getVisibility()==View.VISIBLE);
        outState.putBoolean("invalid_file_error_textview_visible", invalidFileErrorTextView.getVisibility()==View.VISIBLE);
        outState.putBoolean("details_layout_visible", detailsLayout.getVisibility()==View.VISIBLE);
        outState.putString("map_name_edittext_text", nameEditText.getText().toString());
        outState.putBoolean("map_name_error_textview_visible", nameErrorTextView.getVisibility()==View.VISIBLE);
        outState.putInt("tile_set_origin_spinner_value", tileSetOriginSpinner.getSelectedItemPosition());
        outState.putBoolean("import_button_enabled", saveButton.isEnabled());

        // All needed map infos :
        outState.putSerializable("selected_map_file", selectedMapFile);
        outState.putString("selected_file_type", selectedFileType.name());
        outState.putParcelable("tile_size", tileSize);
        outState.putInt("min_zoom_level", minZoomLevel);
        outState.putInt("max_zoom_level", maxZoomLevel);
        outState.putDouble("south", south);
        outState.putDouble("west", west);
        outState.putDouble("north", north);
        outState.putDouble("east", east);

        // super is called after the custom keys are added, all on the same Bundle.
        super.onSaveInstanceState(outState);
    }

    /**
     * Records the chosen file, shows its name and starts the fetch task. The task's Boolean result
     * reaches onPostExecute2 under the fetch tag.
     */
    public final void loadMapFile(final File selectedFile) {
        selectedMapFile = selectedFile;

        WorkspaceFiles.listStorageRootFiles(this);

        WorkspaceFiles.mapsDirectory(this);

        // Update UI
        chooseFileEditText.setText(selectedMapFile.getName());

        // Extract map infos in background :
        fetchMapInfosTaskFragment.task = new RouteFragment.FragmentTask() {
            @Override
            public Boolean doInBackground(Object... params) {
                boolean validMapFile = true;

                // Check mbtiles validity :
                MbTilesDatabase mbTilesDb = new MbTilesDatabase(ImportOfflineMapSourceActivity.this, selectedMapFile);

                // Check if db contains metadata table and tiles table :
                boolean containsMetadataTable = false;
                // rawQuery throws SQLiteException when the table is missing, so reaching the
                // cursor proves the table exists. An empty table still counts, and "limit 1" keeps
                // the check small. The result of moveToFirst is not used.
                try (Cursor cursor = mbTilesDb.getReadableDatabase().rawQuery("select name, value from METADATA limit 1", null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        containsMetadataTable = true;
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                boolean containsTilesTable = false;
                try (Cursor cursor = mbTilesDb.getReadableDatabase().rawQuery("select zoom_level, tile_column, tile_row, tile_data from TILES limit 1", null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        containsTilesTable = true;
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                // Both tables must exist. Otherwise the database is closed and false is returned.
                if (!containsMetadataTable || !containsTilesTable) {
                    validMapFile = false;
                }
                if (validMapFile) {
                    // Tile size from the first tile's image data :
                    if (mbTilesDb.tileSize == null) {
                        // An empty selection means no WHERE clause, and the limit "0,1" reads one
                        // row from offset 0.
                        try (Cursor cursor = mbTilesDb.getReadableDatabase().query("TILES", new String[]{"tile_data"}, "", null, null, null, null, "0,1")) {
                            if (cursor != null && cursor.moveToFirst()) {
                                byte[] blob = cursor.getBlob(0);
                                if (blob != null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                                    if (bitmap != null) {
                                        mbTilesDb.tileSize = new LatLng(bitmap.getWidth(), bitmap.getHeight());
                                    }
                                }
                            }
                        }
                    }
                    tileSize = mbTilesDb.tileSize;
                    minZoomLevel = mbTilesDb.getMinZoom();        // from min(zoom_level).
                    // from max(zoom_level) :
                    if (mbTilesDb.maxZoom == null) {
                        // The column alias "max" is what getColumnIndex looks up.
                        try (Cursor cursor = mbTilesDb.getReadableDatabase().rawQuery("SELECT max(zoom_level) as max FROM TILES", null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                mbTilesDb.maxZoom = cursor.getInt(cursor.getColumnIndex("max"));
                            }
                        }
                    }
                    maxZoomLevel = mbTilesDb.maxZoom;
                    selectedFileType = FileType.MBTILES;
                    // from "bounds" :
                    if (mbTilesDb.south == null) {
                        mbTilesDb.loadBounds();
                    }
                    south = mbTilesDb.south;
                    if (mbTilesDb.west == null) {
                        mbTilesDb.loadBounds();
                    }
                    west = mbTilesDb.west;
                    if (mbTilesDb.north == null) {
                        mbTilesDb.loadBounds();
                    }
                    north = mbTilesDb.north;
                    if (mbTilesDb.east == null) {
                        mbTilesDb.loadBounds();
                    }
                    east = mbTilesDb.east;
                    // from "name" :
                    if (mbTilesDb.name == null) {
                        mbTilesDb.name = mbTilesDb.getMetadata("name");
                    }
                    mapName = mbTilesDb.name;
                    // from "description" :
                    if (mbTilesDb.description == null) {
                        mbTilesDb.description = mbTilesDb.getMetadata("description");
                    }
                    mapDescription = mbTilesDb.description;
                    tileFormat = mbTilesDb.getTileFormat();
                    tileType = mbTilesDb.getLayerType();
                    // On success the journal is removed and true is returned, even when tileSize
                    // is null. onPostExecute2 checks tileSize separately.
                    mbTilesDb.deleteJournal();
                    return true;
                }

                mbTilesDb.deleteJournal();
                mbTilesDb.close();
                return false;
            }
        };
        fetchMapInfosTaskFragment.task.owner = fetchMapInfosTaskFragment;
        fetchMapInfosTaskFragment.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    
    /**
     * Progress updates are not shown for any task.
     */
    @Override
    public void onProgress(String tag, Object ... values) {
    }
    
    @Override
    public void onPreExecute2(String tag) {
        // A fetch hides the details, shows the inline bar and disables save until fresh infos
        // arrive. Copy and import each show a blocking dialog.
        switch (tag) {
            case FETCH_MAP_INFOS_ASYNC_TASK_FRAGMENT:
                detailsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                break;
            case COPY_MAP_ASYNC_TASK_FRAGMENT:
                progressDialog = MessageDialogFragment.newTitledInstance(this, R.string.import_offline_map_source_activity_copying_file_saf_dialog_title, R.string.import_offline_map_source_activity_copying_file_saf_dialog_message);
                // The dialog is kept in progressDialog so onPostExecute2 and onPause can dismiss
                // it.
                progressDialog.show(getSupportFragmentManager(), null);
                break;
            case IMPORT_MAP_ASYNC_TASK_FRAGMENT:
                progressDialog = MessageDialogFragment.newTitledInstance(this, R.string.import_offline_map_source_activity_copying_file_dialog_title, R.string.import_offline_map_source_activity_copying_file_dialog_message);
                progressDialog.show(getSupportFragmentManager(), null);
                break;
        }
    }
    
    // Results of the copy, fetch and import tasks :
    @Override
    public void onPostExecute2(String tag, Object result) {
        switch(tag){
            case COPY_MAP_ASYNC_TASK_FRAGMENT:
                // A null result, meaning a failed copy, casts without error and takes the else
                // branch.
                File newSelectedFileRef = (File) result;
                if(progressDialog!=null)
                    progressDialog.dismiss();
                if(newSelectedFileRef!=null){
                    loadMapFile(newSelectedFileRef);
                }else{
                    // Copy failure :
                    invalidFileErrorTextView.setVisibility(View.VISIBLE);
                    invalidFileErrorTextView.setText(R.string.import_offline_map_source_activity_error_textview_text_copy_error);
                    detailsLayout.setVisibility(View.GONE);
                    saveButton.setEnabled(false);
                }
                break;
            case FETCH_MAP_INFOS_ASYNC_TASK_FRAGMENT:
                boolean validMapFile = (Boolean) result;
                progressBar.setVisibility(View.GONE);
                // An error shows when the fetch returned false or no tile size could be read. For
                // a valid file with PBF tiles, which fail to decode as bitmaps, the message is the
                // vector-specific one. Otherwise it is the unknown-error text.
                if (!validMapFile || tileSize==null) {
                    // Invalid/unknown map file format : Show an error.
                    invalidFileErrorTextView.setVisibility(View.VISIBLE);
                    invalidFileErrorTextView.setText((validMapFile && tileFormat== ImageFormat.PBF ? R.string.import_offline_map_source_activity_error_textview_text_invalid_file_vector : R.string.import_offline_map_source_activity_error_textview_text_invalid_file_unknown_error));
                    detailsLayout.setVisibility(View.GONE);
                    saveButton.setEnabled(false);
                } else {
                    // Set values in layout :
                    invalidFileErrorTextView.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.VISIBLE);
                    nameErrorTextView.setVisibility(View.GONE);

                    // Map name :
                    if(mapName!=null && !mapName.isEmpty()){
                        nameEditText.setText(mapName);
                    }else{
                        // Infer map name from filename when metadata has none :
                        String extension = WorkspaceFiles.fileExtension(selectedMapFile);
                        // Removes the dot and extension, so "alps.mbtiles" suggests "alps".
                        // replace removes every occurrence, so "a.mbtiles.mbtiles" gives "a".
                        String suggestedName = selectedMapFile.getName().replace("."+extension, "");
                        nameEditText.setText(suggestedName);
                    }

                    // Other map infos :
                    descriptionEditText.setText(mapDescription);
                    if(tileFormat!=null){
                        String[] formats = getResources().getStringArray(R.array.mbtiles_format_values);
                        List<String> mapFormats = Arrays.asList(formats);
                        // Format values are matched against the enum name exactly as written.
                        formatSpinner.setSelection(mapFormats.indexOf(tileFormat.name()));
                    }
                    if(tileType !=null){
                        String[] types = getResources().getStringArray(R.array.mbtiles_type_values);
                        List<String> mapTypes = Arrays.asList(types);
                        // The spinner position is the enum name's index in the type values array.
                        typeSpinner.setSelection(mapTypes.indexOf(tileType.name()));
                    }
                    // Save is enabled only on this branch, after the details have been filled in.
                    saveButton.setEnabled(true);
                }
                break;
            case IMPORT_MAP_ASYNC_TASK_FRAGMENT:
                if(progressDialog!=null)
                    progressDialog.dismiss();
                // RESULT_FIRST_USER + 1 tells the caller that the import finished.
                setResult(RESULT_FIRST_USER + 1);
                setResult(RESULT_FIRST_USER + 1);
                finish();
                break;
        }
    }
    
    /**
     * A cancelled task leaves the UI as it is.
     */
    @Override
    public void onCancelled2(String tag) {
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // A task still running gets its dialog back when the activity is recreated, through
        // onCreate's replay of onPreExecute2.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }
}
