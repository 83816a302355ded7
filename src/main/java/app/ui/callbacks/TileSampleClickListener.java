/*
 * Saves the map source built by the activity to MapDatabase as a base map or an overlay, chosen by
 * the selected type index, and stores the returned id on the object. It then moves the downloaded
 * sample tile from the temporary directory to the file that AppUtils gives for that source.
 * Finally it finishes with result code 2.
 */
package app.ui.callbacks;

import android.util.Log;
import android.view.View;

import com.at.prironor.activity.AddWMSMapSourceActivity;

import java.io.File;

import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.map.layers.ZIndexedTileSet;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

public final class TileSampleClickListener implements View.OnClickListener {
    public final AddWMSMapSourceActivity activity;

    public TileSampleClickListener(AddWMSMapSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AddWMSMapSourceActivity ac = activity;
        // save source
        TileSource mapSource = ac.createMapSource();

        // ordinal of the selected map source type
        switch (app.enums.EnumLookups.toIndex(ac.mapSourceType)) {
            // Index 0 inserts a base map and index 1 an overlay; any other index skips the insert.
            // Each cast assumes createMapSource returned the matching subtype.
            case 0: {
                TileSetConfig baseMap = (TileSetConfig) mapSource;
                // The insert runs before getMapSourceFile, so the source carries its new id when
                // its file path is looked up.
                baseMap.id = MapDatabase.getInstance(ac).insertBaseMapSource(baseMap);
                break;
            }
            case 1: {
                ZIndexedTileSet overlay = (ZIndexedTileSet) mapSource;
                overlay.id = MapDatabase.getInstance(ac).insertOverlayMapSource(overlay);
                break;
            }
            default			: break;
        }

        // register downloaded file
        File tileSampleFile = new File(WorkspaceFiles.tempDirectory(ac), "tile-sample-url.png");
        File sampleFileDest = AppUtils.getMapSourceFile(ac, mapSource);
        if (sampleFileDest != null) {
            Log.i(ac.getClass().getName(), "tileSampleFile: "+ sampleFileDest.getAbsolutePath() + " "+ sampleFileDest.exists());
            // renameTo does not create folders, so missing parent directories are made first.
            if (sampleFileDest.getParentFile() != null && !sampleFileDest.getParentFile().isDirectory()) {
                boolean r = sampleFileDest.getParentFile().mkdirs();
                Log.i(ac.getClass().getName(), "create parent dir "+r);
            }
            // renameTo moves the file without copying. It returns false when, for example, the
            // sample was never downloaded or the target is on another file system. The result is
            // only logged and the activity finishes anyway.
            boolean r = tileSampleFile.renameTo(sampleFileDest);
            Log.i(ac.getClass().getName(), "rename "+r);
        } else {
            Log.i(ac.getClass().getName(), "tileSampleFile null");
        }
        ac.setResult(2);
        ac.finish();
    }
}
