/*
 * Stores map tiles and metadata in an SQLite file with a metadata(name, value) table and a
 * tiles(zoom_level, tile_column, tile_row, tile_data) table, in the MBTiles layout. Callers pass
 * XYZ tile coordinates, and each tile read or write turns y into the stored TMS row with flipRow.
 * Metadata is read through getMetadata, and several getters keep their parsed result in public
 * fields after the first success, so later metadata writes do not change what they return. The
 * base map sources are kept as one JSON array under "base-map-sources". Methods that write are
 * synchronized on the instance.
 */
package app.cache.tile;

import com.at.msa.utils.LatLng;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import shared.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbTilesDatabase extends SQLiteOpenHelper {

    /**
     * Its absolute path is also the database name given to SQLiteOpenHelper, and deleteJournal
     * derives the journal path from it.
     */
    public File file;

    /**
     * These fields start null; of them, only minZoom, layerType and tileFormat are filled here,
     * each lazily by its getter.
     */
    public LatLng center = null;
    public Integer minZoom = null;
    public Integer maxZoom = null;
    public Integer minTileX = null;
    public Integer maxTileX = null;
    public Integer minTileY = null;
    public Integer maxTileY = null;
    public String attribution = null;
    public MapSourceConfig.LayerKind layerType = null;
    public String name = null;
    public String description = null;
    public LatLng tileSize = null;
    public MapSourceConfig.ImageFormat tileFormat = null;

    /**
     * Set only by loadBounds, in degrees, and they stay null until it finds a row.
     */
    public Double north = null;
    public Double west = null;
    public Double south = null;
    public Double east = null;

    /**
     * Uses schema version 1 and no cursor factory. The first getMetadata call opens the database,
     * which runs onCreate for a new file. The migration needs this order: getBaseMapSources merges
     * the old single entry into the list while the key still exists, then the old row is deleted,
     * then the merged list is saved.
     */
    public MbTilesDatabase(Context context, File file) {
        super(context, file.getAbsolutePath(), null, 1);
        this.file = file;

        // migrate the single "base-map-source" entry into the "base-map-sources" list
        if (getMetadata("base-map-source") != null) {
            ArrayList<TileSetConfig> tilesSets = getBaseMapSources();
            synchronized (this) {
                getReadableDatabase().execSQL("delete from METADATA where name = ? ", new String[]{"base-map-source"});
            }
            saveBaseMapSources(tilesSets);
        }
    }

    // converts between XYZ and TMS row numbering
    public static int flipRow(int zoom, int row) {
        // The formula is its own inverse. At zoom 2 there are 4 rows, so row 1 maps to 4 - 1 - 1 =
        // 2, and 2 maps back to 1.
        return (int) (Math.pow(2.0, zoom) - row - 1);
    }

    /**
     * Same formula as flipRow, applied to a stored row to get the XYZ y.
     */
    public static int rowToTileY(int zoom, int row) {
        return (int) (Math.pow(2.0, zoom) - row - 1);
    }

    /**
     * A null source is ignored. A source whose id is already in the list is not added again, and
     * the existing entry is kept. The list is saved in either case, so a pending old
     * "base-map-source" entry that getBaseMapSources merged in also gets written.
     */
    public synchronized void addBaseMapSource(TileSetConfig baseMapSource) {
        if (baseMapSource == null) {
            return;
        }
        ArrayList<TileSetConfig> baseMapSources = getBaseMapSources();
        boolean exists = false;
        for (TileSetConfig tilesSets : baseMapSources) {
            if (tilesSets.id.equals(baseMapSource.id)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            baseMapSources.add(baseMapSource);
        }

        saveBaseMapSources(baseMapSources);
    }

    /**
     * Returns true when no "-journal" file sits next to the database or when deleting it works,
     * and false only when the delete fails.
     */
    public boolean deleteJournal() {
        File journal = new File(file.getAbsolutePath() + "-journal");
        if (journal.exists()) {
            return journal.delete();
        }
        return true;
    }

    /**
     * Bounds come only from the lowest zoom level that has tiles, since one query takes the column
     * and row extent at that level.
     */
    public final void loadBounds() {
        try (Cursor cursor = getReadableDatabase().rawQuery("select " +
                "min(tile_column) as min_x, " +
                "max(tile_column) as max_x, " +
                "min(tile_row) as min_y, " +
                "max(tile_row) as max_y, " +
                "zoom_level" +
                " from TILES " +
                "where zoom_level = " +
                "(select min(zoom_level) from tiles); ", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int zoomLevel = cursor.getInt(cursor.getColumnIndex("zoom_level"));
                int minX = cursor.getInt(cursor.getColumnIndex("min_x"));
                // The stored rows are flipped into XYZ, and the max edges get +1 so they lie past
                // the last tile. For example, at zoom 3 with rows 2..5 and columns 1..4: minY = 8
                // - 5 - 1 = 2, maxY = 8 - 2 = 6, maxX = 4 + 1 = 5. XYZ rows count southward, so
                // minY is the northern edge and maxY the southern one.
                int minY = (int) (Math.pow(2, zoomLevel) - cursor.getInt(cursor.getColumnIndex("max_y"))) - 1;
                int maxX = cursor.getInt(cursor.getColumnIndex("max_x")) + 1;
                int maxY = (int) Math.pow(2, zoomLevel) - cursor.getInt(cursor.getColumnIndex("min_y"));

                // CommonUtils turns tile edge indices at zoomLevel into degrees: minX and minY
                // give the north-west corner, maxX and maxY the south-east one.
                north = CommonUtils.tileToLatitude(minY, zoomLevel);
                west = CommonUtils.tileToLongitude(minX, zoomLevel);
                south = CommonUtils.tileToLatitude(maxY, zoomLevel);
                east = CommonUtils.tileToLongitude(maxX, zoomLevel);
            }
        }
    }

    /**
     * Starts from the parsed "base-map-sources" list and appends the old single "base-map-source"
     * entry when its id is not already present.
     */
    public ArrayList<TileSetConfig> getBaseMapSources() {
        ArrayList<TileSetConfig> baseMapSources = MapSourceConfig.parseBaseMapSources(getMetadata("base-map-sources"));

        JSONObject baseMapSourceJson = null;
        try {
            // A missing key or malformed JSON leaves baseMapSourceJson null, so only the list is
            // returned.
            baseMapSourceJson = new JSONObject(getMetadata("base-map-source"));
        } catch (JSONException | NullPointerException ignore) {

        }
        if (baseMapSourceJson != null) {
            try {
                TileSetConfig baseMapSource = TileSetConfig.fromJson(baseMapSourceJson);
                boolean exists = false;
                for (TileSetConfig tilesSets : baseMapSources) {
                    if (baseMapSource.id.equals(tilesSets.id)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    baseMapSources.add(baseMapSource);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return baseMapSources;
    }

    /**
     * The "format" value is matched without regard to case. A missing or unknown format leaves
     * tileFormat null, so the next call queries again.
     */
    public MapSourceConfig.ImageFormat getTileFormat() {
        if (tileFormat == null) {
            String format = getMetadata("format");
            if (format != null) {
                switch (format.toLowerCase()) {
                    case "pbf":
                        tileFormat = MapSourceConfig.ImageFormat.PBF;
                        break;
                    case "jpg":
                        tileFormat = MapSourceConfig.ImageFormat.JPG;
                        break;
                    case "png":
                        tileFormat = MapSourceConfig.ImageFormat.PNG;
                        break;
                }
            }
        }

        return tileFormat;
    }

    /**
     * Returns the value of the first row with this name, or null when there is none. putMetadata
     * keeps one row per name.
     */
    public String getMetadata(String name) {
        String value = null;
        try (Cursor cursor = getReadableDatabase().query(
                "METADATA",
                new String[]{"name", "value"},
                "name = ? ",
                new String[]{name},
                null,
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
        }
        return value;
    }

    /**
     * Caches the lowest stored zoom level in minZoom after the first query.
     */
    public int getMinZoom() {
        if (minZoom == null) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT min(zoom_level) as min FROM TILES", null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    minZoom  = cursor.getInt(cursor.getColumnIndex("min"));
                }
            }
        }
        return minZoom;
    }

    /**
     * y is in XYZ numbering and is flipped before the lookup. For example, at zoom 3 with y 1 the
     * stored row is 8 - 1 - 1 = 6. The "0,1" limit takes at most one row, and the result is null
     * when no tile matches.
     */
    public byte[] getTileData(int zoom, int x, int y) {
        int row = flipRow(zoom, y);
        byte[] tileData = null;
        try (Cursor cursor = getReadableDatabase().query(
                "TILES",
                new String[]{"zoom_level",
                        "tile_column",
                        "tile_row",
                        "tile_data"},
                "zoom_level = ? and tile_column = ? and tile_row = ?",
                new String[]{"" + zoom, "" + x, "" + row},
                null,
                null,
                null,
                "0,1"
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                tileData = cursor.getBlob(3);
            }
        }
        return tileData;
    }

    /**
     * Unlike the format, "type" is matched with exact case. Other values leave layerType null, so
     * the metadata is read again on the next call.
     */
    public MapSourceConfig.LayerKind getLayerType() {
        if (layerType == null) {
            String layerValue = getMetadata("type");
            if (layerValue != null) {
                switch (layerValue) {
                    case "baselayer":
                        layerType = MapSourceConfig.LayerKind.BASE;
                        break;
                    case "overlay":
                        layerType = MapSourceConfig.LayerKind.OVERLAY;
                        break;
                }
            }
        }

        return layerType;
    }

    /**
     * Deleting first keeps at most one row per name, because the table has no unique constraint.
     * The method is synchronized so that concurrent calls on this instance cannot run between each
     * other's delete and insert. It returns the new row id.
     */
    public synchronized long putMetadata(String name, String value) {
        getReadableDatabase().execSQL("delete from METADATA where name = ? ", new String[]{name});
        SQLiteStatement p = getReadableDatabase().compileStatement("insert into METADATA(name, value) values (?, ?)");
        p.bindString(1, name);
        p.bindString(2, value);
        return p.executeInsert();
    }

    /**
     * Null bytes return -1 and nothing is written. Otherwise the XYZ y is stored as its TMS row,
     * and the new row id is returned.
     */
    public synchronized long putTile(int zoom, int tileX, int tileY, byte[] tileBytes) {
        if (tileBytes == null) {
            return -1;
        }
        int tRow = flipRow(zoom, tileY);
        SQLiteStatement p = getReadableDatabase().compileStatement("insert into TILES(zoom_level, tile_column, tile_row, tile_data) values (?, ?, ?, ?)");
        p.bindLong(1, zoom);
        p.bindLong(2, tileX);
        p.bindLong(3, tRow);
        p.bindBlob(4, tileBytes);
        return p.executeInsert();
    }

    /**
     * Replaces the whole stored list with the JSON form of the given one.
     */
    public synchronized void saveBaseMapSources(ArrayList<TileSetConfig> baseMapSources) {
        JSONArray jsonArray = MapSourceConfig.toJsonArray(baseMapSources);
        putMetadata("base-map-sources", jsonArray.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table names are in lower case while the queries use upper case; SQLite matches table
        // names without regard to case.
        db.execSQL("CREATE TABLE IF NOT EXISTS metadata (name text, value text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
