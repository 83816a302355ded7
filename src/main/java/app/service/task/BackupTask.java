package app.service.task;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.service.BackupService;
import com.at.msa.utils.ZipUtils;

import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.ZIndexedTileSet;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup task.
 */
public final class BackupTask implements Runnable {

    public final BackupService service;

    public BackupTask(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // This starting value is always replaced: each failing step sets its own error, and a
        // written archive sets null.
        BackupService.BackupError __error = BackupService.BackupError.UNABLE_TO_COPY_MAPS;
        final BackupService _service = service;
        final String _zipname = AppUtils.getDisplayName(_service, _service.destinationUri);
        // The temporary folder is named from the destination's display name, inside the internal
        // temp directory.
        File _temp_folder = new File(WorkspaceFiles.internalTempDirectory(_service), WorkspaceFiles.baseName(new File(_zipname)));
        // prepare backup folder
        if ((_temp_folder.exists() && !WorkspaceFiles.deleteRecursively(_temp_folder)) || !_temp_folder.mkdirs()) {
            __error = BackupService.BackupError.UNABLE_TO_CREATE_TEMP_FOLDER;
        } else {
            try {
                final JSONObject _json = new JSONObject();
                // put the current date
                _json.put("date", _service.dateFormat.format(new Date()));
                // put the current E-walk version
                final JSONObject _version = new JSONObject();
                _version.put("name", AppUtils.getVersionName(_service, _service.getPackageName()));
                _version.put("code", AppUtils.getVersionCode(_service, _service.getPackageName()));
                _json.put("prironor-version", _version);
                // list the base map sources
                if (_service.restoreBaseMapSources) {
                    final JSONArray _base_map_sources = new JSONArray();
                    {
                        final MapDatabase _map_repository = MapDatabase.getInstance(_service);
                        // Cached base map sources come first, then the others; only editable ones
                        // reach the metadata.
                        final ArrayList<TileSetConfig> _base_maps = new ArrayList<>(_map_repository.getCachedBaseMapSources());
                        _base_maps.addAll(_map_repository.getBaseMapSources());
                        // note: we include only the editable base maps
                        for (TileSetConfig _base_map : _base_maps)
                            if (_base_map.editable)
                                _base_map_sources.put(_base_map.toJson());
                    }
                    // Empty arrays are left out, so a restore has to treat a missing key as no
                    // sources.
                    if (_base_map_sources.length() > 0)
                        _json.put("base-map-sources", _base_map_sources);
                }
                // list the overlay map sources
                if (_service.restoreOverlayMapSources) {
                    final JSONArray _overlay_map_sources = new JSONArray();
                    // note: we include only the editable overlays
                    for (ZIndexedTileSet _overlay_map : MapDatabase.getInstance(_service).getAllOverlayMapSources())
                        if (_overlay_map.editable)
                            _overlay_map_sources.put(_overlay_map.toJson());
                    if (_overlay_map_sources.length() > 0)
                        _json.put("overlay-map-sources", _overlay_map_sources);
                }
                // list the offline map sources
                if (_service.restoreOfflineMapSources) {
                    final JSONArray _offline_map_sources = new JSONArray();
                    // note: all the offline maps are included
                    for (MapSourceConfig _offline_map : MapDatabase.getInstance(_service).getOfflineMapSources())
                        _offline_map_sources.put(_offline_map.toJson());
                    if (_offline_map_sources.length() > 0)
                        _json.put("offline-map-sources", _offline_map_sources);
                }
                // write the metadata file (overwrite any previous file)
                final File _metadata_file = new File(_temp_folder, "metadata.json");
                // Written with an indent of four spaces per level.
                final String _json_string = _json.toString(4);
                final PrintWriter _json_writer = new PrintWriter(_metadata_file, "UTF-8");
                _json_writer.println(_json_string);
                _json_writer.close();
            } catch (JSONException | IOException _e) {
                _e.printStackTrace();
                __error = BackupService.BackupError.UNABLE_TO_CREATE_METADATA_FILE;
                // A null folder marks failure: every later step runs only while it is non-null, so
                // the first error is the one reported.
                _temp_folder = null;
            }
            if (_temp_folder != null && _service.restoreTreks) {
                // copy the treks folder to the temporary folder if the treks must be backed up
                final File _src_treks_folder = WorkspaceFiles.treksDirectory(_service);
                final File _dest_treks_folder = new File(_temp_folder, "treks");
                if (!WorkspaceFiles.copyWithProgress(_src_treks_folder, _dest_treks_folder, 50000000L, null)) {
                    __error = BackupService.BackupError.UNABLE_TO_COPY_TREKS;
                    _temp_folder = null;
                }
            }
            // Map files are copied only when offline map sources are backed up, matching the
            // offline entries in the metadata.
            if (_temp_folder != null && _service.restoreOfflineMapSources) {
                // copy the maps folder to the temporary folder if the maps must be backed up
                final File _src_maps_folder = WorkspaceFiles.mapsDirectory(_service);
                final File _dest_maps_folder = new File(_temp_folder, "maps");
                if (!WorkspaceFiles.copyWithProgress(_src_maps_folder, _dest_maps_folder, 50000000L, null)) {
                    __error = BackupService.BackupError.UNABLE_TO_COPY_MAPS;
                    _temp_folder = null;
                }
            }
            if (_temp_folder != null && _service.restoreBaseMapSources) {
                // copy the samples of base map sources to the temporary folder if the base map sources must be backed up
                final File _src_map_samples_folder = new File(WorkspaceFiles.tileSamplesDirectory(_service), "base-map-sources");
                final File _dest_map_samples_folder = new File(_temp_folder, "tile-samples/base-map-sources");
                if (!WorkspaceFiles.copyWithProgress(_src_map_samples_folder, _dest_map_samples_folder, 50000000L, null)) {
                    __error = BackupService.BackupError.UNABLE_TO_COPY_MAPS;
                    _temp_folder = null;
                }
            }
            if (_temp_folder != null && _service.restoreOverlayMapSources) {
                // copy the samples of overlay map sources to the temporary folder if the overlay map sources must be backed up
                final File _src_map_samples_folder = new File(WorkspaceFiles.tileSamplesDirectory(_service), "overlay-map-sources");
                final File _dest_map_samples_folder = new File(_temp_folder, "tile-samples/overlay-map-sources");
                if (!WorkspaceFiles.copyWithProgress(_src_map_samples_folder, _dest_map_samples_folder, 50000000L, null)) {
                    __error = BackupService.BackupError.UNABLE_TO_COPY_MAPS;
                    _temp_folder = null;
                }
            }
            if (_temp_folder != null) {
                // zip the temporary folder to the ZIP archive destination
                try {
                    // The temporary folder is deleted only after a successful zip; a leftover one
                    // is removed at the start of the next backup.
                    ZipUtils.zipFolder(_temp_folder, _service.getContentResolver().openOutputStream(_service.destinationUri));
                    // erase the temporary folder
                    WorkspaceFiles.deleteRecursively(_temp_folder);
                    __error = null;
                } catch (IOException _e) {
                    _e.printStackTrace();
                    __error = BackupService.BackupError.UNABLE_TO_CREATE_ARCHIVE;
                }
            }
        }
        // The result is broadcast under "backup-notification", typed "backup-error" with the error
        // enum or "backup-success".
        if (__error != null) {
            // inform the user that the backup has failed
            final Intent _intent = new Intent("backup-notification");
            _intent.putExtra("type", "backup-error");
            _intent.putExtra("backup-error", __error);
            LocalBroadcastManager.getInstance(service).sendBroadcast(_intent);
        } else {
            // inform the user that the backup has succeeded
            final Intent _intent = new Intent("backup-notification");
            _intent.putExtra("type", "backup-success");
            LocalBroadcastManager.getInstance(service).sendBroadcast(_intent);
        }
        // The service stops itself whatever the outcome, so each run handles a single backup.
        service.stopSelf();
    }
}
