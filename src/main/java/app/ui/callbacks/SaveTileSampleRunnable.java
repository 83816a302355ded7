package app.ui.callbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

import app.map.layers.BaseMap;
import app.map.layers.OverlayMap;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

import java.io.File;

public final class SaveTileSampleRunnable implements Runnable {
    
    public final AddOrHandleXYZMapSourceActivity activity;
    
    public SaveTileSampleRunnable(final AddOrHandleXYZMapSourceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Case 0 inserts a new source and case 1 updates an existing one. Any other value skips
        // the database step but still moves the sample and finishes.
        switch (e.g.a.g_2.g(activity.action)) {
            case 0:
                // New map source: stored after the last existing position
                if (activity.mapSource instanceof OverlayMap) {
                    final OverlayMap overlayMap = (OverlayMap) activity.mapSource;
                    final SQLiteDatabase database = MapDatabase.getInstance(activity).getReadableDatabase();
                    // -1 remains only if no row is read or the query throws, so the new source
                    // then gets position 0.
                    int maxPosition = -1;
                    try (Cursor cursor = database.rawQuery("select max(position) as max_position from OVERLAY_MAP_SOURCE", null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            maxPosition = cursor.getInt(cursor.getColumnIndex("max_position"));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Placed after the current last overlay, e.g. max 3 gives position 4.
                    overlayMap.position = maxPosition + 1;
                    // The new row id is stored on the map source object.
                    overlayMap.id = MapDatabase.getInstance(activity).insertOverlayMapSource(overlayMap.name,
                            overlayMap.urlTemplate, overlayMap.subdomains, overlayMap.minZoom, overlayMap.maxZoom,
                            overlayMap.tileSize, overlayMap.editable, overlayMap.position, overlayMap.visible,
                            overlayMap.attribution, overlayMap.userAgent, overlayMap.referer, overlayMap.headers,
                            overlayMap.invertY, overlayMap.quadKey, overlayMap.cacheEnabled, overlayMap.cacheDuration,
                            overlayMap.format, overlayMap.downloadable, overlayMap.opacity);
                } else {
                    final BaseMap baseMap = (BaseMap) activity.mapSource;
                    // Same rule for base maps, e.g. max 3 gives position 4.
                    baseMap.position = MapDatabase.getInstance(activity).getMaxBaseMapSourcePosition() + 1;
                    baseMap.id = MapDatabase.getInstance(activity).insertBaseMapSource(baseMap.name,
                            baseMap.urlTemplate, baseMap.subdomains, baseMap.minZoom, baseMap.maxZoom,
                            baseMap.tileSize, baseMap.editable, baseMap.position, baseMap.visible,
                            baseMap.attribution, baseMap.userAgent, baseMap.referer, baseMap.headers,
                            baseMap.invertY, baseMap.quadKey, baseMap.cacheEnabled, baseMap.cacheDuration,
                            baseMap.format, baseMap.downloadable);
                }
                break;
            case 1:
                // Existing map source: only editable ones are updated
                if (activity.mapSource.editable) {
                    if (activity.mapSource instanceof OverlayMap) {
                        MapDatabase.getInstance(activity).updateOverlayMapSource((OverlayMap) activity.mapSource);
                    } else {
                        MapDatabase.getInstance(activity).updateBaseMapSource((BaseMap) activity.mapSource);
                    }
                }
                break;
        }
        
        // Moves the sample tile from its fixed temporary name to the file that belongs to this
        // source.
        final File tempFile = new File(WorkspaceFiles.tempDirectory(activity), "tile-sample-url.png");
        final File outputFile = AppUtils.getMapSourceFile(activity, activity.mapSource);
        if (outputFile != null) {
            // renameTo does not create missing directories, so the parent must exist first.
            if (outputFile.getParentFile() != null && !outputFile.getParentFile().isDirectory()) {
                // noinspection ResultOfMethodCallIgnored
                outputFile.getParentFile().mkdirs();
            }
            // noinspection ResultOfMethodCallIgnored
            tempFile.renameTo(outputFile);
        }
        
        // Result code 2 tells the caller that the source was saved.
        activity.setResult(2);
        activity.finish();
    }
    
}
