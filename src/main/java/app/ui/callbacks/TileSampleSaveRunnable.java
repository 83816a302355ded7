/*
 * Final save step for a WMS map source. It stores the activity's map source in MapDatabase, as an
 * overlay when it is a ZIndexedTileSet and otherwise as a base source. It then moves
 * tile-sample-url.png from the workspace temp directory to the file AppUtils gives for that
 * source. Finally it finishes the activity with result code 2.
 */
package app.ui.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.at.prironor.activity.HandleWMSMapSourceActivity;

import app.map.layers.TileSetConfig;
import app.map.layers.ZIndexedTileSet;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

import java.io.File;

public final class TileSampleSaveRunnable implements Runnable
{
    @NonNull private final HandleWMSMapSourceActivity activity;

    public TileSampleSaveRunnable(@NonNull HandleWMSMapSourceActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Any source that is neither a ZIndexedTileSet nor a TileSetConfig throws ClassCastException
     * at the base-source cast before anything is moved.
     */
    @Override
    public final void run()
    {
        // Save the map source in the database
        if (activity.mapSource instanceof ZIndexedTileSet)
            MapDatabase.getInstance(activity).updateOverlayMapSource((ZIndexedTileSet)activity.mapSource);
        else
            MapDatabase.getInstance(activity).updateBaseMapSource((TileSetConfig)activity.mapSource);

        // Move the sample file into the correct application directory
        File tileSampleFile = new File(WorkspaceFiles.tempDirectory(activity), "tile-sample-url.png");
        // When AppUtils returns no file for this source, the sample stays in the temp directory
        // and the activity still finishes.
        @Nullable File mapSourceFile = AppUtils.getMapSourceFile(activity, activity.mapSource);
        if (mapSourceFile != null)
        {
            // Creates missing parent directories first, because renameTo does not create them.
            if ((mapSourceFile.getParentFile() != null) && (!mapSourceFile.getParentFile().isDirectory()))
                mapSourceFile.getParentFile().mkdirs();
            tileSampleFile.renameTo(mapSourceFile);
        }

        activity.setResult(2);
        activity.finish();
    }
}
