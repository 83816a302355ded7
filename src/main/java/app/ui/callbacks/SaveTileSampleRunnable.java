/*
 * Completes adding or editing an XYZ map source. Depending on the activity's action, it inserts
 * the map source as a new overlay or base source after the last position, or updates an existing
 * one if it is editable. It then moves the temporary tile-sample-url.png to the map source's own
 * file, sets result code 2 and finishes the activity.
 */
package app.ui.callbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

import app.map.layers.TileSetConfig;
import app.map.layers.ZIndexedTileSet;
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
        // Index 0 inserts and index 1 updates; any other index skips straight to the file move.
        switch (app.enums.EnumLookups.toIndex(activity.action)) {
            case 0:
                // New map source: stored after the last existing position
                if (activity.mapSource instanceof ZIndexedTileSet) {
                    final ZIndexedTileSet overlayMap = (ZIndexedTileSet) activity.mapSource;
                    final SQLiteDatabase database = MapDatabase.getInstance(activity).getReadableDatabase();
                    // -1 remains only if the query throws or returns no row, which gives position
                    // 0. With a current maximum of 4, the new overlay gets position 5.
                    int maxPosition = -1;
                    try (Cursor cursor = database.rawQuery("select max(position) as max_position from OVERLAY_MAP_SOURCE", null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            maxPosition = cursor.getInt(cursor.getColumnIndex("max_position"));
                        }
                    } catch (Exception exception) {
                        // A failed query is only logged, and the insert still goes ahead with the
                        // fallback position.
                        exception.printStackTrace();
                    }
                    overlayMap.position = maxPosition + 1;
                    // The id returned by the insert is stored back on the map source object.
                    overlayMap.id = MapDatabase.getInstance(activity).insertOverlayMapSource(overlayMap);
                } else {
                    // Any map source that is not a ZIndexedTileSet is cast to TileSetConfig.
                    final TileSetConfig baseMap = (TileSetConfig) activity.mapSource;
                    baseMap.position = MapDatabase.getInstance(activity).maxBaseMapPosition() + 1;
                    baseMap.id = MapDatabase.getInstance(activity).insertBaseMapSource(baseMap);
                }
                break;
            case 1:
                // Existing map source: only editable ones are updated
                if (activity.mapSource.editable) {
                    if (activity.mapSource instanceof ZIndexedTileSet) {
                        MapDatabase.getInstance(activity).updateOverlayMapSource((ZIndexedTileSet) activity.mapSource);
                    } else {
                        MapDatabase.getInstance(activity).updateBaseMapSource((TileSetConfig) activity.mapSource);
                    }
                }
                break;
        }
        
        final File tempFile = new File(WorkspaceFiles.tempDirectory(activity), "tile-sample-url.png");
        final File outputFile = AppUtils.getMapSourceFile(activity, activity.mapSource);
        // With no output file, the temporary sample stays where it is.
        if (outputFile != null) {
            // Parent folders are created first, because File.renameTo does not create missing
            // directories.
            if (outputFile.getParentFile() != null && !outputFile.getParentFile().isDirectory()) {
                // noinspection ResultOfMethodCallIgnored
                outputFile.getParentFile().mkdirs();
            }
            // noinspection ResultOfMethodCallIgnored
            tempFile.renameTo(outputFile);
        }
        
        // The result code is set before finish so that it reaches the launching activity.
        activity.setResult(2);
        activity.finish();
    }
    
}
