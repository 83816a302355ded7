/*
 * Exercises MbTilesDatabase on a file in a temporary folder. Metadata, tiles and base map sources
 * are written, the file is closed and reopened, and what comes back is checked, including bounds
 * and drawing through FileTileProvider. A second test opens a file that still holds one source
 * under the old single metadata key and checks that the source moves into the list.
 */
package app.cache.tile;

import com.at.msa.utils.LatLng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.map.layers.MapLayerBase.TileSetOrigin;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource.TileProtocol;
import app.map.tile.FileTileProvider;

@RunWith(RobolectricTestRunner.class)
public class MbTilesDatabaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final Context context = RuntimeEnvironment.getApplication();
    static final byte[] TILE = {1, 2, 3};

    /**
     * Builds a fixed CUSTOM XYZ tile set in which only the id varies, so two calls with the same
     * id stand for the same source.
     */
    static TileSetConfig topo(long id) {
        return new TileSetConfig(id, "Topo", "Hiking map", new LatLng(256, 256), 0, 17, false, false, 0, TileSetOrigin.NORTH_WEST,
                "EPSG:3857", null, TileProtocol.XYZ, true, true, "http://127.0.0.1/{z}/{x}/{y}.png", null, null, null, TileSetConfig.TileSetType.CUSTOM);
    }

    @Test
    public void tilesAndMetadataWrittenThenRead() {
        File file = new File(tmp.getRoot(), "alps.mbtiles");
        MbTilesDatabase out = new MbTilesDatabase(context, file);
        // Writing a key a second time keeps the last value, as the read of "name" below shows.
        out.putMetadata("name", "Alps");
        out.putMetadata("name", "Alps 2");
        out.putMetadata("format", "png");
        out.putMetadata("type", "overlay");
        out.putTile(3, 4, 2, TILE);
        out.putTile(4, 9, 5, new byte[]{9});
        // The same source added twice is stored once, and the list read back has one entry.
        out.addBaseMapSource(topo(-7));
        out.addBaseMapSource(topo(-7));
        out.close();

        MbTilesDatabase in = new MbTilesDatabase(context, file);
        assertEquals("Alps 2", in.getMetadata("name"));
        assertEquals(MapSourceConfig.ImageFormat.PNG, in.getTileFormat());
        assertEquals(MapSourceConfig.LayerKind.OVERLAY, in.getLayerType());
        // The lowest zoom that holds a tile: 3, not 4.
        assertEquals(3, in.getMinZoom());
        assertEquals(1, in.getBaseMapSources().size());
        assertEquals("http://127.0.0.1/{z}/{x}/{y}.png", in.getBaseMapSources().get(0).urlSchema);
        assertArrayEquals(TILE, in.getTileData(3, 4, 2));
        // rows are stored TMS-numbered: 2^3 - 2 - 1
        try (Cursor c = in.getReadableDatabase().rawQuery("select tile_row from tiles where zoom_level = 3", null)) {
            c.moveToFirst();
            assertEquals(5, c.getInt(0));
        }
        // bounds come from the lowest zoom only: the tile x 4 at zoom 3 spans 0°..45° east
        in.loadBounds();
        assertEquals(0.0, in.west, 1e-9);
        assertEquals(45.0, in.east, 1e-9);
        assertEquals(66.51, in.north, 0.01); // tile y 2 spans 40.98°..66.51° N
        assertEquals(40.98, in.south, 0.01);

        // the map draws the tiles through FileTileProvider; a tile not stored is drawn empty
        MapSourceConfig config = new MapSourceConfig(1L, "Alps", null, new LatLng(256, 256), 3, 4, true, false, 0, TileSetOrigin.NORTH_WEST,
                "EPSG:3857", null, 1, 1f, MapSourceConfig.LayerKind.OVERLAY, MapSourceConfig.FileType.MBTILES, MapSourceConfig.ImageFormat.PNG,
                new ArrayList<>(Collections.singletonList(topo(-7))), in.south, in.west, in.north, in.east, file);
        FileTileProvider provider = new FileTileProvider(context, config);
        // createTile takes x, y, zoom, while putTile and getTileData take the zoom first, so (4,
        // 2, 3) here is the tile stored as (3, 4, 2).
        assertArrayEquals(TILE, provider.createTile(4, 2, 3).data);
        assertArrayEquals(new byte[]{9}, provider.createTile(9, 5, 4).data);
        // A tile missing inside the zoom range and one at zoom 5, above the config's maximum of 4,
        // both come back as a blank of the same length.
        byte[] empty = provider.createTile(0, 0, 3).data;
        assertEquals(empty.length, provider.createTile(4, 2, 5).data.length);
        assertNull(in.getTileData(3, 0, 0));
        in.close();
    }

    @Test
    public void singleBaseMapSourceOfOlderFilesMovesIntoTheList() throws Exception {
        File file = new File(tmp.getRoot(), "old.mbtiles");
        MbTilesDatabase old = new MbTilesDatabase(context, file);
        old.saveBaseMapSources(new ArrayList<>(Collections.singletonList(topo(-7))));
        // Written straight into metadata under the old key, beside a list that already holds
        // source -7.
        old.putMetadata("base-map-source", topo(-8).toJson().toString());
        old.close();

        MbTilesDatabase opened = new MbTilesDatabase(context, file);
        assertNull(opened.getMetadata("base-map-source"));
        ArrayList<TileSetConfig> sources = opened.getBaseMapSources();
        // On opening, the old single source is appended after the listed one and its key is
        // removed.
        assertEquals(2, sources.size());
        assertEquals(-8L, (long) sources.get(1).id);
    }
}
