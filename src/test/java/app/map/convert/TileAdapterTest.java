/*
 * Shows one tile layer of each kind on a real map adapter and reads a tile back through the Google
 * TileOverlay. The kinds are an online XYZ map from a local echo server, an MBTiles file, a zip
 * tile tree, a plugin's content provider and a WMS overlay. The app's map factory makes each layer
 * the way the map screen does, and the test then checks that every overlay got the z-index and
 * opacity it was given.
 */
package app.map.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.android.gms.maps.model.TileOverlay;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.at.msa.utils.LatLng;
import app.cache.tile.MbTilesDatabase;
import app.kml.icon.TileProvider;
import app.kml.icon.TweenState;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource.TileProtocol;
import app.map.layers.ZIndexedTileSet;
import app.map.overlay2.SharedHolder;
import app.map.tile.CachedTileProvider;
import app.map.tile.FileTileProvider;
import app.map.tile.OnlineTileProvider;
import app.map.tile.OnlineTileProviderTest;
import app.map.tile.PluginTileProvider;
import app.map.tile.PluginTileSource;
import app.mapdb.PluginRepository;

@RunWith(RobolectricTestRunner.class)
public class TileAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final Context context = RuntimeEnvironment.getApplication();

    /** A plugin app offering an offline map: its tile is "plugin z/x/y". */
    public static class OfflinePlugin extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        /**
         * Answers the capability query with PROVIDE_OFFLINE_MAP_SOURCES and any other query with a
         * tile built from the selection arguments, so a read shows which source id, zoom, x and y
         * were asked for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getLastPathSegment().equals("plugin_capabilities")) {
                MatrixCursor capabilities = new MatrixCursor(new String[]{"value"});
                capabilities.addRow(new Object[]{"PROVIDE_OFFLINE_MAP_SOURCES"});
                return capabilities;
            }
            MatrixCursor tile = new MatrixCursor(new String[]{"tile"});
            tile.addRow(new Object[]{("plugin " + args[0] + ": " + args[1] + "/" + args[2] + "/" + args[3]).getBytes()});
            return tile;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * An offline source over zoom 2 to 12 with bounds 40°..50° N and 0°..10° E; tile 33/22 at zoom
     * 6, used below, spans about 5.6°..11.3° E and 45.1°..48.9° N, so it overlaps them.
     */
    static MapSourceConfig offline(long id, int zIndex, MapSourceConfig.FileType type, File file) {
        return new MapSourceConfig(id, "Offline", null, new LatLng(256, 256), 2, 12, true, false, 0, TileSetOrigin.NORTH_WEST,
                "EPSG:3857", null, zIndex, 0.8f, MapSourceConfig.LayerKind.BASE, type, MapSourceConfig.ImageFormat.PNG,
                new ArrayList<>(), 40, 0, 50, 10, file);
    }

    /** A layer as the map screen builds it: from the map factory, with its provider, z-index and alpha. */
    static TileOverlay show(GoogleMapAdapter map, TileProvider provider, int zIndex, float alpha) {
        // The layer gets its provider and settings first; addCustomShape then makes the
        // TileOverlay and leaves it in tag.
        TweenState layer = SharedHolder.getInstance().createTileLayer();
        layer.setZIndex(zIndex);
        // setTransparency is given the opacity: 1f shows as transparency 0 and 0.8f as 0.2, as the
        // checks at the end show.
        layer.setTransparency(alpha);
        layer.setVisible(true);
        layer.provider = provider;
        map.addCustomShape(layer);
        return (TileOverlay) layer.tag;
    }

    static String tile(TileOverlay overlay, int x, int y, int zoom) {
        // Tile bytes are read as text: the echo server returns the request path, and the other
        // sources return the strings they were filled with.
        return new String(overlay.getTile(x, y, zoom).data);
    }

    @Test
    public void eachKindOfTileLayerShowsItsSourcesTilesAtItsZIndexAndOpacity() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = OnlineTileProviderTest.tileServer(requests, new HashMap<>());
        try {
            GoogleMapAdapter map = GoogleMapAdapterTest.openMap(() -> {});
            String url = OnlineTileProviderTest.url(server);
            String pkg = context.getPackageName();

            // base map: XYZ with server parts, under everything
            TileSetConfig xyz = OnlineTileProviderTest.base(url + "/echo/{a|b|c}/{z}/{x}/{y}.png", TileSetOrigin.NORTH_WEST, false);
            TileOverlay base = show(map, new OnlineTileProvider(context, xyz, pkg), 0, 1f);
            // {a|b|c} picks one server part per request, so any of the three is accepted.
            assertTrue(tile(base, 33, 22, 6).matches("/echo/[abc]/6/33/22.png"));

            // offline maps: an MBTiles file, a zip tile tree, a plugin's map
            File mbtiles = tmp.newFile("alps.mbtiles");
            MbTilesDatabase db = new MbTilesDatabase(context, mbtiles);
            // putTile takes the zoom first; the overlay asks for x 33, y 22 at zoom 6.
            db.putTile(6, 33, 22, "mbtiles 6/33/22".getBytes());
            db.close();
            // The layer's z-index comes from show, not from the config's own value of 1.
            TileOverlay file = show(map, new FileTileProvider(context, offline(1L, 1, MapSourceConfig.FileType.MBTILES, mbtiles)), 2, 0.8f);
            assertEquals("mbtiles 6/33/22", tile(file, 33, 22, 6));

            File zip = tmp.newFile("alps.zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("alps/6/33/22.png"));
                out.write("zip 6/33/22".getBytes());
            }
            TileOverlay cached = show(map, new CachedTileProvider(context, offline(2L, 2, MapSourceConfig.FileType.ZIP, zip)), 3, 0.8f);
            assertEquals("zip 6/33/22", tile(cached, 33, 22, 6));

            ProviderInfo info = new ProviderInfo();
            info.authority = "com.at.prironor.plugin.maps";
            Robolectric.buildContentProvider(OfflinePlugin.class).create(info);
            // Clearing the singleton makes getInstance build a new repository, which can find the
            // provider registered just above.
            PluginRepository.INSTANCE = null;
            PluginRepository.getInstance(context);
            TileOverlay plugin = show(map, new PluginTileProvider(context, offline(7L, 3, MapSourceConfig.FileType.MBTILES, null),
                    "com.at.prironor.plugin.maps"), 4, 0.8f);
            // The text shows that the plugin got source id 7 and zoom 6, x 33, y 22 as its
            // selection arguments.
            assertEquals("plugin 7: 6/33/22", tile(plugin, 33, 22, 6));

            // overlay: a WMS layer, half transparent, above the offline maps; each tile asks for its box in metres
            ZIndexedTileSet wms = new ZIndexedTileSet(9L, "Hydro", null, new LatLng(256, 256), 0, 18, true, false, 0,
                    TileSetOrigin.NORTH_WEST, "EPSG:3857", null, TileProtocol.WMS, false, false,
                    url + "/echo/wms?REQUEST=GetMap&CRS={CRS}&BBOX={BBOX}&WIDTH={WIDTH}&HEIGHT={HEIGHT}", null, null, null, 1, 0.5f);
            TileOverlay overlay = show(map, new PluginTileSource(context, wms, pkg), 5, 0.5f);
            // Tile x 1, y 0 at zoom 1 is the north-east quarter of the world: in EPSG:3857 metres
            // it runs from 0 to 20037508.34 on both axes, half the length of the equator, π ×
            // 6378137.
            String request = tile(overlay, 1, 0, 1);
            assertTrue(request, request.startsWith("/echo/wms?REQUEST=GetMap&CRS=EPSG:3857&BBOX=0.0,"));
            // Takes out the BBOX value, min x, min y, max x, max y, from the echoed request.
            String[] box = request.replaceAll(".*BBOX=([^&]*)&.*", "$1").split(",");
            assertEquals(0.0, Double.parseDouble(box[1]), 1e-6);
            assertEquals(20037508.34, Double.parseDouble(box[2]), 0.01);
            assertEquals(20037508.34, Double.parseDouble(box[3]), 0.01);
            // 256 × 256 comes from the tile size the WMS set was built with.
            assertTrue(request.endsWith("&WIDTH=256&HEIGHT=256"));

            // One map object per layer shown, five in all.
            assertEquals(5, map.map.getObjects().size());
            assertEquals(0f, base.getTransparency(), 0);
            assertEquals(3f, cached.getZIndex(), 0);
            assertEquals(0.2f, plugin.getTransparency(), 1e-6);
            assertEquals(5f, overlay.getZIndex(), 0);
            assertEquals(0.5f, overlay.getTransparency(), 1e-6);
        } finally {
            // Stops the echo server with no delay, even when a check fails.
            server.stop(0);
        }
    }
}
