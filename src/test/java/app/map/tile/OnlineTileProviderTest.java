/*
 * Tests OnlineTileProvider against a real HTTP server on the loopback interface. tileServer
 * records each request path and answers from the images map, with an echo of the path, or with
 * 404, and url gives the server's base for the URL schema that base builds. The retina test serves
 * four quarter tiles one zoom deeper and decodes the stitched result. The cache test opens the
 * disk cache, downloads once, and then checks that a second provider reads the tile back with no
 * new request. The @After method stops whatever server the test stored in server; requests and
 * images are shared between the test and the server's handler thread.
 */
package app.map.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.at.msa.utils.LatLng;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource.TileProtocol;
import app.map.layers.ZIndexedTileSet;

@RunWith(RobolectricTestRunner.class)
public class OnlineTileProviderTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because the server's handler adds to it on its own thread while the test
     * reads its size afterwards.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The test fills this before any request is made, and the handler only reads it.
     */
    final Map<String, byte[]> images = new HashMap<>();
    HttpServer server;

    /**
     * The user's tile server on 127.0.0.1: answers an image put in images, else the request itself as the tile's
     * bytes for a path under /echo, else 404. Every request is noted.
     */
    public static HttpServer tileServer(List<String> requests, Map<String, byte[]> images) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back through getAddress; a
        // backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            requests.add(request);
            // An exact path in images wins over the echo rule, so the echo test can read the
            // requested path back out of the tile's data.
            byte[] body = images.containsKey(request) ? images.get(request) : request.startsWith("/echo/") ? request.getBytes() : null;
            // A length of -1 means no body follows, which suits the 404 case since nothing is
            // written after it.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body == null) return;
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static TileSetConfig base(String urlSchema, TileSetOrigin origin, boolean caching) {
        // Source id 5, zoom range 0 to 18 and EPSG:3857 stay fixed; between tests only the URL
        // schema, the row origin and the caching flag change.
        return new TileSetConfig(5L, "Topo", null, new LatLng(256, 256), 0, 18, true, false, 0, origin, "EPSG:3857", null,
                TileProtocol.XYZ, true, caching, urlSchema, null, null, null, TileSetConfig.TileSetType.CUSTOM);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    static byte[] png(int color) {
        // 256 by 256 matches the tile size given in base, so each decoded quarter fills exactly
        // one quarter of the 512-pixel stitched tile.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void assertColour(int expected, int actual) {
        // Each channel may drift by up to 8 after stitching and recompression; alpha is not
        // compared.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void retinaTilesAreStitchedFromTheFourTilesOneZoomDeeper() throws Exception {
        server = tileServer(requests, images);
        // the tile x 4, y 2 at zoom 3 is drawn from x 8-9, y 4-5 at zoom 4 (rows counted from the south: 10-11)
        images.put("/xyz/4/8/4.png", png(Color.RED));
        images.put("/xyz/4/9/4.png", png(Color.GREEN));
        images.put("/xyz/4/8/5.png", png(Color.BLUE));
        // With a SOUTH_WEST origin, rows are counted from the south. Zoom 4 has 16 rows, so north
        // rows 4 and 5 become 15 - 4 = 11 and 15 - 5 = 10.
        images.put("/tms/4/8/11.png", png(Color.RED));
        images.put("/tms/4/9/11.png", png(Color.GREEN));
        images.put("/tms/4/8/10.png", png(Color.BLUE));
        for (String kind : new String[]{"xyz", "tms"}) {
            OnlineTileProvider provider = new OnlineTileProvider(context, base(url(server) + "/" + kind + "/{z}/{x}/{y}.png",
                    kind.equals("xyz") ? TileSetOrigin.NORTH_WEST : TileSetOrigin.SOUTH_WEST, false), context.getPackageName());
            // The arguments are x 4, y 2 and zoom 3, under the xhdpi qualifier that this test is
            // configured with.
            byte[] data = provider.createTile(4, 2, 3).data;
            Bitmap tile = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The result is twice 256, because the four quarters are laid out at full size.
            assertEquals(512, tile.getWidth());
            assertColour(Color.RED, tile.getPixel(100, 100));
            assertColour(Color.GREEN, tile.getPixel(400, 100));
            assertColour(Color.BLUE, tile.getPixel(100, 400));
            // the fourth is missing: that quarter stays empty (black in a JPEG base map)
            assertColour(Color.BLACK, tile.getPixel(400, 400));
        }
        // Four requests per kind, counting the quarter that gets a 404, so each quarter is asked
        // for exactly once.
        assertEquals(8, requests.size());
        // zoom 18 is the source's last: at 17 there is nothing deeper to stitch
        OnlineTileProvider provider = new OnlineTileProvider(context, base(url(server) + "/{z}/{x}/{y}", TileSetOrigin.NORTH_WEST, false), context.getPackageName());
        assertEquals(OnlineTileProvider.zoomUnavailableTile, provider.createTile(0, 0, 18));
    }

    @Test
    public void downloadedTilesAreKeptInTheDiskCacheAndFailuresAreNot() throws Exception {
        server = tileServer(requests, images);
        // Opened first so that a caching provider has a store to write to and to read from.
        AppUtils.openMapTileCache(context);
        // {a|b} gives the provider two alternatives to choose between, so the match below accepts
        // either one.
        TileSetConfig source = base(url(server) + "/echo/{a|b}/{z}/{x}/{y}.png", TileSetOrigin.NORTH_WEST, true);
        byte[] first = new OnlineTileProvider(context, source, context.getPackageName()).createTile(3, 4, 5).data;
        assertTrue(new String(first).matches("/echo/[ab]/5/3/4.png"));
        // createTile does not wait for the cache write, so this polls up to 100 times at 20 ms
        // each, about two seconds. The key carries the source id 5 and ends with the tile's zoom
        // 5, x 3 and y 4.
        for (int i = 0; i < 100 && AppUtils.readCacheEntry("_b5_0_5_3_4") == null; i++) Thread.sleep(20);
        // another provider (the map reopened) finds it on disk: no new request
        assertEquals(new String(first), new String(new OnlineTileProvider(context, source, context.getPackageName()).createTile(3, 4, 5).data));
        // One request in total shows that the second provider was served from disk.
        assertEquals(1, requests.size());

        // a base map that fails shows the error tile, an overlay the empty one; neither is kept
        TileSetConfig broken = base(url(server) + "/missing/{z}/{x}/{y}.png", TileSetOrigin.NORTH_WEST, true);
        OnlineTileProvider failing = new OnlineTileProvider(context, broken, context.getPackageName());
        assertEquals(OnlineTileProvider.errorTile, failing.createTile(1, 1, 2));
        // The same broken URL schema, but as an overlay with id 6, so only the layer kind differs
        // from the base map case.
        ZIndexedTileSet overlay = new ZIndexedTileSet(6L, "Paths", null, new LatLng(256, 256), 0, 18, true, false, 0, TileSetOrigin.NORTH_WEST,
                "EPSG:3857", null, TileProtocol.XYZ, true, true, broken.urlSchema, null, null, null, 1, 0.5f);
        failing = new OnlineTileProvider(context, overlay, context.getPackageName());
        assertEquals(OnlineTileProvider.emptyTile, failing.createTile(1, 1, 2));
        // Gives any background cache write time to happen before the checks that none did.
        Thread.sleep(200);
        assertNull(AppUtils.readCacheEntry("_b5_0_2_1_1"));
        assertNull(AppUtils.readCacheEntry("_o6_0_2_1_1"));
    }
}
