/*
 * Downloads map tiles in bulk as a foreground service, with a progress notification that has a
 * Cancel action and opens MainActivity2 when tapped. onStartCommand builds that notification and
 * passes the service and its starting intent to a BulkDownloadTask on a new thread. That task can
 * call updateProgress and read the stopped flag, which onDestroy sets. DownloadTask abstracts
 * where tiles go: MbtilesDownloadTask writes them into a temporary MBTiles file, then renames it
 * or merges it into an existing map. PluginDownloadTask forwards each step to a plugin content
 * provider under a given authority. In the MBTiles variant, start must run first because it
 * creates the database every other method uses.
 */
package com.at.prironor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.mapdb.WorkspaceFiles;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import com.at.msa.utils.LatLng;
import app.cache.tile.MbTilesDatabase;
import app.service.task.BulkDownloadTask;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.acra.ACRA;
import org.json.JSONException;

public class BulkDownloadService extends Service {

    public static final int initialValue = 0;



    /**
     * Set to true in onDestroy; no code in this class resets it.
     */
    public boolean stopped;
	public boolean active;
	public long startTime;

    /**
     * Both are assigned in onStartCommand, so calling updateProgress before the service has
     * started throws NullPointerException.
     */
    public NotificationManager notificationManager;
	public NotificationCompat.Builder notificationBuilder;
	
	/**
	 * progress is a percentage against a fixed maximum of 100. For 42, the bar shows 42/100 and
	 * the "$1" placeholder in the message becomes "42". Notifying with id 1, the same id passed to
	 * startForeground, replaces the foreground notification rather than adding a second one.
	 */
	public final void updateProgress(int progress){
		notificationBuilder.setProgress(100, progress, false);
		notificationBuilder.setContentText(getApplicationContext().getString(R.string.bulk_download_service_notification_running_message).replace("$1", ""+progress));
		notificationManager.notify(1, notificationBuilder.build());
	}



    @Override
    public void onDestroy(){
        // stopForeground(false) leaves the last notification visible after the service leaves the
        // foreground.
        stopped = true;
        stopForeground(false);
        stopSelf();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id literal is repeated in the builder below; both must match for the
        // notification to use this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("bulk-download-service-notification-channel", this.getString(R.string.bulk_download_service_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            this.notificationManager.createNotificationChannel(chan);
        }

		// builds notification
		this.notificationBuilder = new NotificationCompat.Builder(this, "bulk-download-service-notification-channel");
		notificationBuilder.setTicker(
				getApplicationContext().getString(R.string.bulk_download_service_notification_title));
		long when = System.currentTimeMillis();
		notificationBuilder.setWhen(when);
		notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		notificationBuilder.setContentTitle(getApplicationContext().getString(R.string.bulk_download_service_notification_title));
		notificationBuilder.setContentText(getApplicationContext().getString(R.string.bulk_download_service_notification_running_message).replace("$1", "0"));
		notificationBuilder.setProgress(100, 0, false);
		// A null vibration pattern means progress updates do not vibrate.
		notificationBuilder.setVibrate(null);

		// builds notification action
        Intent actionInent = new Intent(this, BulkDownloadServiceNotificationBroadcastReceiver.class);
        // Tapping Cancel sends a broadcast to BulkDownloadServiceNotificationBroadcastReceiver.
        // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0 before
        // creating this one, and FLAG_IMMUTABLE is required for pending intents on recent Android
        // versions.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this, 0, actionInent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action actionButton = new NotificationCompat.Action(
                R.drawable.ic_action_cancel_light,
                getString(R.string.common_cancel),
                actionPendingIntent
                );

        notificationBuilder.addAction(actionButton);

		// sets up backstack of opening activity
		Intent resultIntent = new Intent(this, MainActivity2.class);
		// addParentStack inserts the activity's declared parents, so Back from the opened
		// MainActivity2 follows the parent hierarchy instead of leaving the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity2.class);
		stackBuilder.addNextIntent(resultIntent);

		// sets up pending intent to be launched by the notification
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// FLAG_UPDATE_CURRENT reuses an existing pending intent for request code 0 and replaces
		// its extras.
		notificationBuilder.setContentIntent(pendingIntent);
		
		// starts foreground notification
		startForeground(1, notificationBuilder.build());

	    // starting the task
		Thread downloadThread = new Thread(new BulkDownloadTask(this, intent));
        // BulkDownloadTask receives the original intent, so it, not this method, reads the
        // download parameters from the extras.
        downloadThread.start();
		

		// If the process is killed, the system does not recreate the service, so a partial
		// download is not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

    /**
     * A null offlineMapSource means a new offline map is being created; a non-null one means tiles
     * are added to that existing map, which drives the branches in cancel and stop.
     */
    public abstract static class DownloadTask {

        public Context context;
        public TileSetConfig mapSource;
        public MapSourceConfig offlineMapSource;
        public String title;

        public DownloadTask(Context context, TileSetConfig mapSource, MapSourceConfig offlineMapSource, String title, LatLng topLeftCorner2396, int minZoomLevel, int maxZoomLevel, double southLatitude, double westLongitude, double northLatitude, double eastLongitude) {
            this.context = context;
            this.mapSource = mapSource;
            this.offlineMapSource = offlineMapSource;
            this.title = title;
        }

        public abstract void cancel();
        public abstract boolean doesTileExist(int zoomLevel, int x, int y);
        public abstract int getMaxPosition();

        /**
         * Both implementations store a null description and an alpha of 1.0 regardless of the
         * arguments.
         */
        public abstract MapSourceConfig createOfflineMapSource(String title, String description, LatLng tileSize, int minZoomLevel, int maxZoomLevel, boolean isDisplayed, boolean isEditable, int position, MapLayerBase.TileSetOrigin tileSetOrigin, String coordinatesReferenceSystem, String attribution, int zIndex, MapSourceConfig.LayerKind layerKind, MapSourceConfig.FileType fileType, MapSourceConfig.ImageFormat imageFormat, ArrayList<TileSetConfig> baseMapSources, double southLatitude, double westLongitude, double northLatitude, double eastLongitude);

        public abstract void insertTile(int zoomLevel, int x, int y, byte[] tileData);
        public abstract void start();
        public abstract void stop(long mapIdentifier);
        public abstract void updateOfflineMapSource(MapSourceConfig offlineMapSource);

    }

    /**
     * Inner, non-static class: getMaxPosition and stop use the enclosing service instance through
     * BulkDownloadService.this.
     */
    public class MbtilesDownloadTask extends DownloadTask {

        /**
         * Null until start() creates it.
         */
        public MbTilesDatabase database;

        public MbtilesDownloadTask(Context context, TileSetConfig mapSource, MapSourceConfig offlineMapSource, String title, LatLng topLeftCorner2396, int minZoomLevel, int maxZoomLevel, double southLatitude, double westLongitude, double northLatitude, double eastLongitude) {
            super(context, mapSource, offlineMapSource, title, topLeftCorner2396, minZoomLevel, maxZoomLevel, southLatitude, westLongitude, northLatitude, eastLongitude);
        }

        @Override
        public void cancel() {
            // The database is closed and its journal removed before the file is deleted. Only a
            // new map's temporary file is deleted; when adding to an existing map, that map's own
            // file is left as is.
            this.database.close();
            this.database.deleteJournal();
            // deletes temporary db if new map creation
            if(offlineMapSource == null && database.file.exists()){
                if(!database.file.delete()){
                    Log.e(MbtilesDownloadTask.class.getName(), "Unable to delete database file.");
                }
            }
        }

        @Override
        public boolean doesTileExist(int zoomLevel, int x, int y) {
            // Converts y to the row numbering stored in the TILES table before querying, so the
            // lookup matches how putTile wrote the row.
            int tileRow = MbTilesDatabase.flipRow(zoomLevel, y);
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            String[] selectionArgs = new String[]{"" + zoomLevel, "" + x, "" + tileRow};
            boolean exists = false;
            // The query returns a single value, 1 when a matching row exists and 0 otherwise.
            Cursor c = readableDatabase.rawQuery("select exists (select 1 from TILES where zoom_level = ? and tile_column = ? and tile_row = ? limit 1)", selectionArgs);
            if(c != null) {
                try {
                    if(c.moveToFirst() && c.getInt(0) == 1){
                        exists = true;
                    }
                } finally {
                    c.close();
                }
            }
            return exists;
        }

        @Override
        public int getMaxPosition() {
            return MapDatabase.getInstance(BulkDownloadService.this.getApplicationContext()).maxOfflineMapPosition();
        }

        @Override
        public MapSourceConfig createOfflineMapSource(String title, String description, LatLng tileSize, int minZoomLevel, int maxZoomLevel, boolean isDisplayed, boolean isEditable, int position, MapLayerBase.TileSetOrigin tileSetOrigin, String coordinatesReferenceSystem, String attribution, int zIndex, MapSourceConfig.LayerKind layerKind, MapSourceConfig.FileType fileType, MapSourceConfig.ImageFormat imageFormat, ArrayList<TileSetConfig> baseMapSources, double southLatitude, double westLongitude, double northLatitude, double eastLongitude) {
            // The description argument is replaced with null and alpha is fixed at 1.0F; the
            // returned config comes from the app's own map database.
            return MapDatabase.getInstance(this.context).insertOfflineMapSourceFields(
                    title,
                    null,
                    tileSize,
                    minZoomLevel,
                    maxZoomLevel,
                    isDisplayed,
                    isEditable,
                    position,
                    tileSetOrigin,
                    coordinatesReferenceSystem,
                    attribution,
                    zIndex,
                    1.0F,
                    layerKind,
                    fileType,
                    imageFormat,
                    baseMapSources,
                    southLatitude,
                    westLongitude,
                    northLatitude,
                    eastLongitude
            );
        }

        @Override
        public void insertTile(int zoomLevel, int x, int y, byte[] tileData) {
            database.putTile(zoomLevel, x, y, tileData);
        }

        @Override
        public void start() {
            // Names the file temp_<current milliseconds>.mbtiles in the maps directory, and
            // deletes any file of that name so the new database starts empty.
            File offlineMapFile = new File(WorkspaceFiles.mapsDirectory(context), "temp_"+ (new Date()).getTime() + "." + "MBTILES".toLowerCase());
            if(offlineMapFile.exists()) offlineMapFile.delete();
            this.database = new MbTilesDatabase(context, offlineMapFile);
        }

        @Override
        public void stop(long mapIdentifier) {
            // New map: metadata is written to the temporary file, which is then renamed to the
            // final file recorded under mapIdentifier.
            if(offlineMapSource == null){
                String fileExtension = "jpg";
                int index = mapSource.urlSchema.lastIndexOf(".");
                if(index > 0){
                    String extension = mapSource.urlSchema.substring(index+1);
                    if(extension.toLowerCase().equals("png")){
                        fileExtension = extension;
                    }
                }
                database.addBaseMapSource(mapSource);
                database.putMetadata("name", title);
                database.putMetadata("type", "baselayer");
                database.putMetadata("version", "1");
                database.putMetadata("description", "");
                database.putMetadata("format", fileExtension);
                // Closing and removing the journal before the rename leaves a single finished file
                // to move.
                database.close();
                database.deleteJournal();
                // renames db from temp name to final name
                MapSourceConfig offlineMapSource = MapDatabase.getInstance(this.context).getOfflineMapSource(mapIdentifier);
                if(!database.file.renameTo(offlineMapSource.sourceFile)){
                    Log.e(MbtilesDownloadTask.class.getName(), "Unable to delete rename database file from temp name to final name.");
                }
            }else{
                // copies tiles from temp mbtiles file to local mbtiles file
                File sourceFile = offlineMapSource.sourceFile;
                // Existing map: each tile in the temporary file is copied into the map's own file,
                // then deleted from the temporary file.
                MbTilesDatabase destinationDatabase = new MbTilesDatabase(BulkDownloadService.this, sourceFile);
                destinationDatabase.addBaseMapSource(mapSource);
                Cursor c = database.getReadableDatabase().rawQuery("select zoom_level, tile_column, tile_row from TILES", null);
                if(c!=null) {
                    try {
                        while(c.moveToNext()){
                            int zoomLevel = c.getInt(c.getColumnIndex("zoom_level"));
                            int x = c.getInt(c.getColumnIndex("tile_column"));
                            // Stored rows are converted back to y for getTileData and putTile,
                            // then flipped again for the delete. The row deleted is therefore the
                            // one just read.
                            int y = MbTilesDatabase.rowToTileY(zoomLevel,c.getInt(c.getColumnIndex("tile_row")));
                            byte[] tileData = database.getTileData(zoomLevel, x, y);
                            destinationDatabase.putTile(zoomLevel, x, y, tileData);
                            // removes tile from temp file
                            synchronized (database) {
                                long tileRow = MbTilesDatabase.flipRow(zoomLevel, y);
                                SQLiteStatement statement = database.getReadableDatabase().compileStatement("delete from TILES where zoom_level = ? and tile_column = ? and tile_row = ?");
                                statement.bindLong(1, zoomLevel);
                                statement.bindLong(2, x);
                                statement.bindLong(3, tileRow);
                                statement.executeUpdateDelete();
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }

        @Override
        public void updateOfflineMapSource(MapSourceConfig offlineMapSource) {
            MapDatabase.getInstance(this.context).updateOfflineMapSource(offlineMapSource);
        }
    }

    public class PluginDownloadTask extends DownloadTask {

        public String authority;

        public PluginDownloadTask(Context context, String authority, TileSetConfig mapSource, MapSourceConfig offlineMapSource, String title, LatLng topLeftCorner2396, int minZoomLevel, int maxZoomLevel, double southLatitude, double westLongitude, double northLatitude, double eastLongitude) {
            super(context, mapSource, offlineMapSource, title, topLeftCorner2396, minZoomLevel, maxZoomLevel, southLatitude, westLongitude, northLatitude, eastLongitude);
            this.authority = authority;
        }

        @Override
        public void cancel() {
            PluginRepository.getInstance(this.context);
            // -1 tells the plugin no existing offline map source is involved, meaning a new map
            // was being created.
            long offlineMapSourceId = this.offlineMapSource == null ? -1L : this.offlineMapSource.id;
            Log.d(PluginRepository.class.getName(), "bulkDownloadCancel");
            ContentValues values = new ContentValues();
            values.put("existing_offline_map_source_id", offlineMapSourceId);
            PluginRepository.ctx.getContentResolver().update(Uri.parse("content://" + this.authority + "/bulk_download_cancel"), values, null, null);
        }

        @Override
        public boolean doesTileExist(int zoomLevel, int x, int y) {
            PluginRepository.getInstance(this.context);
            Log.d(PluginRepository.class.getName(), "bulkDownloadDoesTileExists " + zoomLevel + " " + x + " " + y);
            boolean exists = false;
            try {
                ContentResolver contentResolver = PluginRepository.ctx.getContentResolver();
                Uri uri = Uri.parse("content://" + this.authority + "/bulk_download_does_tile_exists");
                // Passed as selection arguments with a null selection; zoom, x and y are sent
                // unflipped, unlike the MBTiles variant.
                String[] selectionArgs = new String[]{"" + zoomLevel, "" + x, "" + y};
                Cursor c = contentResolver.query(uri, null, null, selectionArgs, null);
                if(c != null) {
                    try {
                        // A result counts only when the cursor has exactly one column whose value
                        // is 1. Any exception is logged and yields false, so a provider failure
                        // reads as a missing tile.
                        if(c.moveToFirst() && c.getColumnCount() == 1){
                            exists = c.getInt(c.getColumnIndex("exists")) == 1;
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return exists;
        }

        @Override
        public int getMaxPosition() {
            PluginRepository pluginRepository = PluginRepository.getInstance(BulkDownloadService.this.getApplicationContext());
            // An authority that is null or lacks the plugin prefix throws IllegalArgumentException
            // before any query is made.
            if(authority == null || !authority.startsWith("com.at.prironor.plugin.")){
                throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
            }
            // Stays -1 when the plugin lacks PROVIDE_OFFLINE_MAP_SOURCES, the query returns no row
            // or a null cursor, or the query throws.
            int maxPosition = -1;
            if(pluginRepository.getCapabilities(authority).contains(PluginRepository.Capability.PROVIDE_OFFLINE_MAP_SOURCES)){
                try {
                    Cursor c = PluginRepository.ctx.getContentResolver().query(
                            Uri.parse("content://" + authority + "/offline_map_source"),
                            new String[]{"max(position) as max_position"}, null, null, null);
                    if(c != null) {
                        try {
                            if(c.moveToFirst()){
                                maxPosition = c.getInt(c.getColumnIndex("max_position"));
                            }
                        } finally {
                            c.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return maxPosition;
        }

        @Override
        public MapSourceConfig createOfflineMapSource(String title, String description, LatLng tileSize, int minZoomLevel, int maxZoomLevel, boolean isDisplayed, boolean isEditable, int position, MapLayerBase.TileSetOrigin tileSetOrigin, String coordinatesReferenceSystem, String attribution, int zIndex, MapSourceConfig.LayerKind layerKind, MapSourceConfig.FileType fileType, MapSourceConfig.ImageFormat imageFormat, ArrayList<TileSetConfig> baseMapSources, double southLatitude, double westLongitude, double northLatitude, double eastLongitude) {
            PluginRepository.getInstance(this.context);
            if(authority == null || !authority.startsWith("com.at.prironor.plugin.")){
                throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
            }
            ContentValues values = new ContentValues();
            values.put("title", title);
            MapSourceConfig offlineMapSource = null;
            values.put("description", (String) null);
            // The LatLng tile size is unpacked as latitude for width and longitude for height.
            values.put("tile_width", tileSize.latitude);
            values.put("tile_height", tileSize.longitude);
            values.put("min_zoom_level", minZoomLevel);
            values.put("max_zoom_level", maxZoomLevel);
            values.put("is_displayed", isDisplayed);
            values.put("is_editable", isEditable);
            values.put("position", position);
            // Enums are sent by name(), and base map sources as a JSON array string, so the
            // provider receives only plain values.
            values.put("tile_set_origin", tileSetOrigin.name());
            values.put("coordinate_reference_system", coordinatesReferenceSystem);
            values.put("attribution", attribution);
            values.put("z_index", zIndex);
            values.put("alpha", 1.0F);
            values.put("type", layerKind.name());
            values.put("file_type", fileType.name());
            values.put("image_format", imageFormat.name());
            values.put("base_map_sources", MapSourceConfig.toJsonArray(baseMapSources).toString());
            values.put("south", southLatitude);
            values.put("west", westLongitude);
            values.put("north", northLatitude);
            values.put("east", eastLongitude);
            // The provider answers with a URI whose last path segment is the new id. A null URI
            // makes the method return null.
            Uri uri = PluginRepository.ctx.getContentResolver().insert(Uri.parse("content://" + authority + "/offline_map_source"), values);
            if(uri != null){
                // A null or empty id segment is reported to ACRA as a silent exception.
                // Long.parseLong on the next line then throws NumberFormatException for that same
                // segment.
                if(uri.getLastPathSegment() == null || uri.getLastPathSegment().isEmpty()){
                    ACRA.getErrorReporter().handleSilentException(new RuntimeException(
"ACRA ticket #152, uri: " + uri));
                }
                long offlineMapSourceId = Long.parseLong(uri.getLastPathSegment());
                // Mirrors the inserted values locally, with the provider's id, a null description,
                // alpha 1.0F and a null final argument.
                offlineMapSource = new MapSourceConfig(
                        offlineMapSourceId,
                        title, null,
                        tileSize, minZoomLevel, maxZoomLevel,
                        isDisplayed, isEditable,
                        position,
                        tileSetOrigin,
                        coordinatesReferenceSystem,
                        attribution,
                        zIndex, 1.0F,
                        layerKind,
                        fileType,
                        imageFormat,
                        baseMapSources, southLatitude, westLongitude, northLatitude, eastLongitude,
                        null);
            }
            return offlineMapSource;
        }

        @Override
        public void insertTile(int zoomLevel, int x, int y, byte[] tileData) {
            PluginRepository pluginRepository = PluginRepository.getInstance(this.context);
            try {
                Log.d(pluginRepository.getClass().getName(), "bulkDownloadInsertTile " + zoomLevel + " " + x + " " + y);
                ContentValues values = new ContentValues();
                values.put("zoom", zoomLevel);
                values.put("x", x);
                values.put("y", y);
                values.put("tile", tileData);
                // Exceptions are logged and swallowed, so a tile the provider rejects does not end
                // the caller's loop.
                PluginRepository.ctx.getContentResolver().insert(Uri.parse("content://" + this.authority + "/bulk_download_insert_tile"), values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void start() {
            PluginRepository.getInstance(this.context);
            Log.d(PluginRepository.class.getName(), "bulkDownloadDoesTileExists");
            // Sends an empty update to the start path, so the plugin can prepare before any tile
            // is inserted.
            PluginRepository.ctx.getContentResolver().update(Uri.parse("content://" + this.authority + "/bulk_download_start"), new ContentValues(), null, null);
        }

        @Override
        public void stop(long mapIdentifier) {
            PluginRepository.getInstance(this.context);
            // The existing id is -1 for a new map, and mapIdentifier is sent as the new id,
            // alongside the title and the base map source.
            long offlineMapSourceId = this.offlineMapSource == null ? -1L : this.offlineMapSource.id;
            Log.d(PluginRepository.class.getName(), "bulkDownloadStop");
            ContentValues values = new ContentValues();
            values.put("existing_offline_map_source_id", offlineMapSourceId);
            values.put("new_offline_map_source_id", mapIdentifier);
            values.put("title", this.title);
            try {
                // If toJson throws JSONException, the base_map_source key is left out and the stop
                // update is still sent.
                values.put("base_map_source", this.mapSource.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginRepository.ctx.getContentResolver().update(Uri.parse("content://" + this.authority + "/bulk_download_stop"), values, null, null);
        }

        @Override
        public void updateOfflineMapSource(MapSourceConfig offlineMapSource) {
            // The authority is passed along so the repository updates the record held by this
            // plugin.
            PluginRepository.getInstance(this.context).updateOfflineMapSource(offlineMapSource, this.authority);
        }
    }
}
