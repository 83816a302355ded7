/*
 * Background task that imports a user-picked offline map file. It adds a new offline map source
 * row to the map database, copies the file into the maps directory under a name built from the row
 * id, and writes name, description, format, type and version metadata into the copy. The screen's
 * fields supply bounds, zoom range, tile size, file type and the picked file. The constructor
 * supplies the text values and a zoom level.
 */
package app.ui.callbacks;

import android.util.Log;

import com.at.msa.utils.LatLng;
import app.cache.tile.MbTilesDatabase;
import app.map.layers.MapSourceConfig;
import app.map.layers.MapLayerBase;
import app.map.layers.TileSetConfig;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.RouteFragment.FragmentTask;
import com.at.prironor.R;
import com.at.prironor.activity.ImportOfflineMapSourceActivity;
import com.at.msa.utils.MsaUtils;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;

public class OfflineMapImportTask extends FragmentTask {
        public final ImportOfflineMapSourceActivity activity;
        public final String description;
        public final String format;
        public final String name;
        public final int zoomLevel;
        public final String type;

    public OfflineMapImportTask(ImportOfflineMapSourceActivity activity, String type, String format, String name, String description, int zoomLevel, boolean preserveExisting) {
            this.activity = activity;
            this.type = type;
            this.format = format;
            this.name = name;
            this.description = description;
            this.zoomLevel = zoomLevel;
    }

    @Override
    public Object doInBackground(Object... objects) {
            // The first argument must be the tile set origin; it is stored with the new source
            // row.
            MapLayerBase.TileSetOrigin origin = (MapLayerBase.TileSetOrigin) objects[0];
            // Writes stay open until the copy and its metadata succeed, so the entry and the file
            // are kept or dropped together.
            MapDatabase.getInstance(this.activity).beginWrite();
            // Missing spinner selections are reported silently with their state, then defaulted
            if (this.activity.tileType == null) {
                // A default keeps the import going. The silent report carries the spinner
                // position, its resource value and the raw string so the mismatch can be traced.
                this.activity.tileType = MapSourceConfig.LayerKind.BASE;
                RuntimeException e = new RuntimeException("DEBUG\n_typeSpinner.getSelectedItemPosition(): " + this.activity.typeSpinner.getSelectedItemPosition() + "\ngetResources().getStringArray(R.array.mbtiles_type_values)[_typeSpinner.getSelectedItemPosition()]: " + this.activity.getResources().getStringArray(R.array.mbtiles_type_values)[this.activity.typeSpinner.getSelectedItemPosition()] + "\ntypeValue: " + this.type + "\nOfflineMapSource.Type.valueOf(typeValue): " + MapSourceConfig.LayerKind.valueOf(this.type) + "\n");
                ACRA.getErrorReporter().handleSilentException(e);
            }
            // Same handling for the image format, which defaults to JPG.
            if (this.activity.tileFormat == null) {
                this.activity.tileFormat = MapSourceConfig.ImageFormat.JPG;
                RuntimeException e2 = new RuntimeException("DEBUG\n_formatSpinner.getSelectedItemPosition(): " + this.activity.formatSpinner.getSelectedItemPosition() + "\ngetResources().getStringArray(R.array.mbtiles_format_values)[_formatSpinner.getSelectedItemPosition()]: " + this.activity.getResources().getStringArray(R.array.mbtiles_format_values)[this.activity.formatSpinner.getSelectedItemPosition()] + "\nformatValue: " + this.format + "\nOfflineMapSource.ImageFormat.valueOf(formatValue): " + MapSourceConfig.ImageFormat.valueOf(this.format) + "\n");
                ACRA.getErrorReporter().handleSilentException(e2);
            }
            // New maps go after all existing ones: if the highest position is 4, the new source
            // gets 5.
            int maxOfflineMapPosition = MapDatabase.getInstance(this.activity).maxOfflineMapPosition() + 1;
            MapDatabase instance = MapDatabase.getInstance(this.activity);
            String name = this.name;
            String description = this.description;
            LatLng tileSize = this.activity.tileSize;
            int i = this.activity.minZoomLevel;
            int i2 = this.activity.maxZoomLevel;
            int i3 = this.zoomLevel;
            MapSourceConfig.LayerKind tileType = this.activity.tileType;
            MapSourceConfig.FileType fileType = this.activity.selectedFileType;
            MapSourceConfig.ImageFormat tileFormat = this.activity.tileFormat;
            ArrayList<TileSetConfig> arrayList = new ArrayList<>();
            // Only the row id is kept from the insert. The source starts with an empty tile set
            // list, the web mercator code, a scale of 1.0 and both boolean flags set.
            long id = instance.insertOfflineMapSourceFields(name, description, tileSize, i, i2, true, true, maxOfflineMapPosition, origin, "EPSG:3857", null, i3, 1.0f, tileType, fileType, tileFormat, arrayList, this.activity.south, this.activity.west, this.activity.north, this.activity.east).id;
            File fileFile = null;
            try {
                // The id makes the file name unique per source: id 12 with a file type named X
                // becomes map_12.x in the maps directory.
                fileFile = new File(WorkspaceFiles.mapsDirectory(this.activity), "map_" + id + "." + this.activity.selectedFileType.name().toLowerCase());
                // A leftover file with the same name is removed first; if the delete fails, it is
                // only logged and the import continues.
                if (fileFile.exists() && !fileFile.delete()) {
                    Log.w(getClass().getName(), "Unable to removeFromMap existing offline map source: " + fileFile.getAbsolutePath());
                }
                MsaUtils.copyFile(this.activity.selectedMapFile, fileFile);
                // Writes end only after the copy and its metadata succeeded. The metadata below
                // goes into the copy, not into the picked file.
                MbTilesDatabase mbTilesDatabase = new MbTilesDatabase(this.activity, fileFile);
                mbTilesDatabase.putMetadata("name", this.name);
                mbTilesDatabase.putMetadata("description", this.description);
                mbTilesDatabase.putMetadata("format", this.format);
                mbTilesDatabase.putMetadata("type", this.type);
                // The version value is a fixed string, not read from the picked file.
                mbTilesDatabase.putMetadata("version", "1.1");
                mbTilesDatabase.deleteJournal();
                MapDatabase.getInstance(this.activity).endWrite();
            } catch (Exception e4) {
                e4.printStackTrace();
                // Any exception from the copy or the metadata lands here, and the transaction is
                // ended through the readable handle without endWrite. An exception raised before
                // the try propagates instead.
                MapDatabase.getInstance(this.activity).getReadableDatabase().endTransaction();
                // The partial copy is removed only if it was created; a failed delete is just
                // logged.
                if (fileFile != null && fileFile.exists() && !fileFile.delete()) {
                    Log.w(OfflineMapImportTask.class.getName(), "Unable to removeFromMap failed imported offline map source: " + fileFile.getAbsolutePath());
                }
            }
            // The result is null in every case, so callers cannot learn from it whether the import
            // succeeded.
            return null;
    }
}
