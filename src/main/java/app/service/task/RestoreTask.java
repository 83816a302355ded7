/*
 * Restores app data from the backup zip at the service's destinationUri. run recreates an empty
 * temp folder, unzips the backup into it, and reads metadata.json. It then restores treks, offline
 * map sources, base map sources and overlay map sources in that order, each only when its service
 * flag is set. A single restoreError holds the first failure, and each later step runs only while
 * it is null. The result is sent as a restore-notification broadcast before the service stops.
 */
package app.service.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.service.RestoreService;
import com.at.msa.utils.ZipUtils;

import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.ZIndexedTileSet;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

import shared.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestoreTask implements Runnable {
    public final RestoreService service;

    public RestoreTask(RestoreService service){
        this.service = service;
    }

    @Override
    public void run() {
        // Proceed with restore
        RestoreService.RestoreError restoreError = null;

        File tempDir = WorkspaceFiles.tempDirectory(service);
        // An existing temp folder is removed first, so mkdirs runs on a missing folder; failure of
        // either step is UNABLE_TO_CREATE_TEMP_FOLDER.
        if((tempDir.exists() && !WorkspaceFiles.deleteRecursively(tempDir)) || !tempDir.mkdirs()) {
            restoreError = RestoreService.RestoreError.UNABLE_TO_CREATE_TEMP_FOLDER;
        } else {
            // Unzip backup file to temp folder
            File backupDir = new File(tempDir, "backup");
            try {
                // The archive is extracted into temp/backup, which every later step reads from.
                ZipUtils.unzip(service.getContentResolver().openInputStream(service.destinationUri), backupDir);
            } catch (IOException e) {
                e.printStackTrace();
                restoreError = RestoreService.RestoreError.UNABLE_TO_UNZIP_BACKUP;
            }

            if(restoreError == null) {
                // Read metadata.json file to retrieve previous config
                File metadataFile = new File(backupDir, "metadata.json");
                JSONObject metadata = null;
                try {
                    // metadata stays null only when restoreError is set, so the steps that read it
                    // run only after a successful parse.
                    metadata = new JSONObject(CommonUtils.readFile(metadataFile));
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    restoreError = RestoreService.RestoreError.UNABLE_TO_READ_METADATA;
                }

                if(restoreError == null) {
                    // A backup without a treks folder leaves the current treks untouched, even
                    // when restoreTreks is set.
                    File backupTreksDir = new File(backupDir, "treks");
                    // Restore backup
                    // 1/ Treks
                    if(service.restoreTreks) {
                        // Restore backup if the backup zip file has treks
                        if(backupTreksDir.exists()) {
                            // The current treks folder is first moved into temp as old-treks;
                            // after a successful swap it is removed with the temp folder at the
                            // end.
                            File treksDir = WorkspaceFiles.treksDirectory(service);
                            // Rename old treks folder so it could be deleted when backup is restored
                            if (!treksDir.renameTo(new File(tempDir, "old-treks"))) {
                                restoreError = RestoreService.RestoreError.UNABLE_TO_MOVE_OLD_TREKS_FOLDER;
                            }
                            // Move backup to active folder
                            else if (!backupTreksDir.renameTo(treksDir)) {
                                // move back old treks folder
                                if (!(new File(tempDir, "old-treks")).renameTo(treksDir)) {
                                    // Both renames failed: the backup could not be moved in, and
                                    // the old treks could not be moved back.
                                    restoreError = RestoreService.RestoreError.UNABLE_TO_MOVE_BACKUP_TREKS_FOLDER_AND_TO_MOVE_BACK_OLD_TREKS;
                                } else {
                                    // The old treks were moved back, so the current treks are as
                                    // they were before the restore.
                                    restoreError = RestoreService.RestoreError.UNABLE_TO_MOVE_BACKUP_TREKS_FOLDER;
                                }
                            }
                        }
                    }

                    // 2/ Offline map sources
                    if(restoreError == null && service.restoreOfflineMapSources) {
                        // All installed offline sources are deleted before the metadata is
                        // checked, so a backup without offline-map-sources leaves none installed.
                        File mapsFolder = WorkspaceFiles.mapsDirectory(service);
                        // Delete all installed offline map sources
                        MapDatabase.getInstance(service).deleteAllOfflineMapSources();
                        // restore backup items
                        if(metadata.has("offline-map-sources")) {
                            try {
                                JSONArray offlineMapSourcesJson = metadata.getJSONArray("offline-map-sources");
                                for (int i = 0; i < offlineMapSourcesJson.length(); i++) {
                                    MapSourceConfig mapSource = MapSourceConfig.fromJson(offlineMapSourcesJson.getJSONObject(i));
                                    // The database assigns a new row id, and the tile file is
                                    // renamed from the backup id to it; for example, backup id 3
                                    // inserted as row 7 moves maps/map_3.mbtiles to map_7.mbtiles.
                                    long newId = MapDatabase.getInstance(service).getWritableDatabase().insert("OFFLINE_MAP_SOURCE", null, MapDatabase.toContentValues(mapSource));
                                    File offlineMapFileSource = new File(backupDir, "maps/map_" + mapSource.id + ".mbtiles");
                                    File newOfflineMapFileDestination = new File(mapsFolder, "map_" + newId + ".mbtiles");
                                    if (!offlineMapFileSource.renameTo(newOfflineMapFileDestination)) {
                                        restoreError = RestoreService.RestoreError.UNABLE_TO_RESTORE_OFFLINE_MAP_SOURCES;
                                        // Stops at the first failed move; rows already inserted
                                        // and files already moved are kept.
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                restoreError = RestoreService.RestoreError.UNABLE_TO_RESTORE_OFFLINE_MAP_SOURCES;
                            }
                        }
                    }

                    // 3/ Base map sources
                    if (restoreError == null && service.restoreBaseMapSources) {
                        // Delete all installed base map sources
                        MapDatabase.getInstance(service).getWritableDatabase().delete("BASE_MAP_SOURCE", null, null);
                        // Restore backup items
                        if (metadata.has("base-map-sources")) {
                            // A JSON error partway through keeps the sources inserted before it.
                            try {
                                JSONArray baseMapSourcesJson = metadata.getJSONArray("base-map-sources");
                                for (int i = 0; i < baseMapSourcesJson.length(); i++) {
                                    TileSetConfig mapSource = TileSetConfig.fromJson(baseMapSourcesJson.getJSONObject(i));
                                    MapDatabase.getInstance(service).insertBaseMapSource(mapSource);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                restoreError = RestoreService.RestoreError.UNABLE_TO_RESTORE_BASE_MAP_SOURCES;
                            }
                        }

                        if (restoreError == null) {
                            // Replace the local sample tiles folder with the backup one
                            File legacyBaseSampleTilesFolder = new File(WorkspaceFiles.tileSamplesDirectory(service), "base-map-sources");
                            // Succeeds only if the current base sample folder is absent or deleted
                            // and the backup's tile-samples/base-map-sources folder is then
                            // renamed onto it. A backup without that folder fails the rename and
                            // reports UNABLE_TO_RESTORE_BASE_MAP_SOURCES.
                            if( !((!legacyBaseSampleTilesFolder.exists() || WorkspaceFiles.deleteRecursively(legacyBaseSampleTilesFolder)) &&
                                    (new File(backupDir, "tile-samples/base-map-sources")).renameTo(legacyBaseSampleTilesFolder))) {
                                restoreError = RestoreService.RestoreError.UNABLE_TO_RESTORE_BASE_MAP_SOURCES;
                            }
                        }
                    }

                    // 4/ Overlay map sources
                    if (restoreError == null && service.restoreOverlayMapSources) {
                        // Delete all installed overlay map sources
                        MapDatabase.getInstance(service).resetOverlayMapSources();
                        // Restore backup items
                        if (metadata.has("overlay-map-sources")) {
                            // A JSON error keeps the overlay sources inserted before it and skips
                            // the sample folder step.
                            try {
                                JSONArray overlayMapSourcesJson = metadata.getJSONArray("overlay-map-sources");
                                for (int i = 0; i < overlayMapSourcesJson.length(); i++) {
                                    ZIndexedTileSet mapSource = ZIndexedTileSet.fromJson(overlayMapSourcesJson.getJSONObject(i));
                                    MapDatabase.getInstance(service).insertOverlayMapSource(mapSource);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                restoreError = RestoreService.RestoreError.UNABLE_TO_RESTORE_OVERLAY_MAP_SOURCES;
                            }
                        }

                        if (restoreError == null) {
                            // Replace the local sample tiles folder with the backup one
                            File legacySampleTilesFolder = new File(WorkspaceFiles.tileSamplesDirectory(service), "overlay-map-sources");
                            // Same replacement as for base sources, but using the
                            // overlay-map-sources sample folder.
                            if(!((!legacySampleTilesFolder.exists() || WorkspaceFiles.deleteRecursively(legacySampleTilesFolder)) &&
                                    (new File(backupDir, "tile-samples/overlay-map-sources")).renameTo(legacySampleTilesFolder))) {
                                restoreError = RestoreService.RestoreError.UNABLE_TO_RESTORE_OVERLAY_MAP_SOURCES;
                            }
                        }
                    }

                    // The temp folder, including the unzipped backup and any old-treks folder, is
                    // removed only on success; after an error it is left in place.
                    if(restoreError == null) {
                        // Delete temp folder once restore is performed
                        WorkspaceFiles.deleteRecursively(tempDir);
                    }
                }
            }
        }

        // Error broadcasts carry the RestoreError in the restore-error extra.
        if(restoreError == null) {
            //Broadcast update notification
            LocalBroadcastManager.getInstance(service)
                    .sendBroadcast(new Intent("restore-notification")
                            .putExtra("type", "restore-success")
                    );
        } else {
            // Notify main activity that an error occurred
            LocalBroadcastManager.getInstance(service)
                    .sendBroadcast(new Intent("restore-notification")
                            .putExtra("type", "restore-error")
                            .putExtra("restore-error", restoreError)
                    );
        }

        // Reached after both success and error.
        service.stopSelf();
    }
}
