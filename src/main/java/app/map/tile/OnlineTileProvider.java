/*
 * Fetches map tiles over HTTP for an XYZ tile source and caches them under keys built from
 * package, layer, mode and tile coordinates. The constructor validates the source and package,
 * decides whether to stitch 512-pixel tiles and builds three static placeholder tiles. createTile
 * checks the zoom range, flips rows for south-west origins, then tries the cache; on a miss it
 * either downloads one tile or starts four TileFetchThread instances that fill a shared array
 * before the bytes are combined. Only fully successful results are written back to the cache, on a
 * background thread.
 */
package app.map.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import com.at.prironor.R;

import shared.utils.CommonUtils;

import app.kml.icon.Tile;
import app.kml.icon.TileProvider;
import app.map.layers.TileSetConfig;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.map.layers.TileSource;
import app.map.layers.TileSource.TileProtocol;
import app.map.layers.ZIndexedTileSet;
import app.mapdb.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * This class provides bitmaps of tiles for the XYZ protocol.
 */
public class OnlineTileProvider implements TileProvider {

    public boolean use512Tiles;
    public String pluginName;

    public TileSource tileSource;

    /**
     * All three placeholders are static, so every provider shares them and each constructor call
     * replaces them. TileSetConfig layers receive errorTile or zoomUnavailableTile; every other
     * layer receives emptyTile.
     */
    public static Tile errorTile;
    public static Tile zoomUnavailableTile;
    public static Tile emptyTile;

    /**
     * Initialise a new tile provider.
     * @param c			The context we operate in.
     * @param layer		The map layer (or tile source) for which we provide tiles.
     * @param pluginName The package of the source: the app's own package, or a plugin package.
     */
    public OnlineTileProvider(Context c, TileSource layer, String pluginName) {
        // Any protocol other than XYZ fails here, at construction.
        if (layer.protocol != TileProtocol.XYZ)
            throw new IllegalArgumentException("The source must use the XYZ protocol.");

        this.tileSource = layer;

        // The plugin name prefixes every cache key. The app's own package maps to "", and
        // "com.at.prironor.plugin.foo" maps to "foo". Any other package throws.
        if (pluginName.equals(c.getApplicationContext().getPackageName()))
            this.pluginName = "";
        else
            if (pluginName.startsWith("com.at.prironor.plugin."))
                this.pluginName = pluginName.replace("com.at.prironor.plugin.", "");
            else
                throw new IllegalArgumentException("The source package must either be null " +
                        "(internal map) or start with \"com.at.prironor.plugin.\"");


        boolean highResDevice = CommonUtils.isHighDensity(c);
        boolean optimizeForHighResolution = AppPreferences.isOptimiseMapForHighResolutionDevices(c);

        // True only for 256 by 256 source tiles on a high-density device with the high-resolution
        // preference on.
        this.use512Tiles = this.tileSource.tileSize.latitude == 256.0 &&
                this.tileSource.tileSize.longitude == 256.0 &&
                highResDevice && optimizeForHighResolution;

        // Error tile, returned to base layers when a tile cannot be retrieved. Overlays get the
        // empty tile instead.
        int errorTileResourceID = R.drawable.tile_error_256;
        // The 512-pixel drawable is used both when stitching and when the source itself serves
        // 512-pixel tiles.
        if (this.use512Tiles || this.tileSource.tileSize.latitude == 512.)
            errorTileResourceID = R.drawable.tile_error_512;

        Bitmap errorTileBitmap = BitmapFactory.decodeResource(c.getResources(),
                errorTileResourceID);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        errorTileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapData = bos.toByteArray();
        errorTile = new Tile((int) this.tileSource.tileSize.latitude,
                (int) this.tileSource.tileSize.longitude, bitmapData);

        // Tile returned to base layers outside the zoom range of the tile source. Overlays get
        // the empty tile instead.
        int zoomUnavailableResourceId = R.drawable.tile_unavailable_zoom_level_256;
        if (this.use512Tiles || this.tileSource.tileSize.latitude == 512.0)
            zoomUnavailableResourceId = R.drawable.tile_unavailable_zoom_level_512;
        Bitmap zoomUnavailableBitmap = BitmapFactory.decodeResource(c.getResources(),
                zoomUnavailableResourceId);
        bos = new ByteArrayOutputStream();
        zoomUnavailableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] otherBitmapData = bos.toByteArray();
        zoomUnavailableTile = new Tile((int) this.tileSource.tileSize.latitude,
                (int) this.tileSource.tileSize.longitude, otherBitmapData);

        // The empty tile is PNG-compressed.
        int emptyTileResourceId = R.drawable.tile_empty_256;
        // Unlike the two placeholders above, this one switches to 512 only when stitching, not for
        // a source whose own tiles are 512.
        if (this.use512Tiles)
            emptyTileResourceId = R.drawable.tile_empty_512;
        zoomUnavailableBitmap = BitmapFactory.decodeResource(c.getResources(),
                emptyTileResourceId);
        bos = new ByteArrayOutputStream();
        zoomUnavailableBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapData3 = bos.toByteArray();
        emptyTile = new Tile((int) this.tileSource.tileSize.latitude,
                (int) this.tileSource.tileSize.longitude, bitmapData3);
    }

    @Override
    public Tile createTile(int x, int y, int zoomLevel) {
        // In 512 mode each tile comes from the next zoom level, so the range test uses zoomLevel +
        // 1: with minZoom 5, zoom 4 passes and zoom 3 gets the placeholder.
        int translatedTileZoom = (this.use512Tiles) ? zoomLevel + 1 : zoomLevel;
        if (translatedTileZoom < this.tileSource.minZoom || translatedTileZoom > this.tileSource.maxZoom)
            return (this.tileSource instanceof TileSetConfig) ? zoomUnavailableTile : emptyTile;

        // Converts the row to bottom-up numbering: at zoom 4 there are 16 rows, so y 10 becomes 16
        // - 10 - 1 = 5.
        if (this.tileSource.origin == TileSetOrigin.SOUTH_WEST)
            y = (1 << zoomLevel) - y - 1;

        // The key separates packages, TileSetConfig (b) from other (o) layers and stitched (1)
        // from plain (0) tiles, and uses the already flipped y; the app's own package, layer id 7,
        // 512 mode, zoom 4, x 3, y 5 gives "_b7_1_4_3_5".
        final String cacheKey = this.pluginName + "_" + ((this.tileSource instanceof TileSetConfig) ? "b" : "o") + this.tileSource.id + "_" + ((this.use512Tiles) ? "1" : "0") + "_" + zoomLevel + "_" + x + "_" + y;
        // A cache hit returns at once, skipping both download and stitching.
        if (this.tileSource.cachingAllowed) {
            byte[] bytes = AppUtils.readCacheEntry(cacheKey);
            if (bytes != null)
                return new Tile((int) this.tileSource.tileSize.latitude, (int) this.tileSource.tileSize.longitude, bytes);
        }

        if (this.use512Tiles) {
            // Outside the zoom range, there is nothing to download
            if (zoomLevel < this.tileSource.minZoom - 1 || zoomLevel > this.tileSource.maxZoom - 1)
                return (this.tileSource instanceof TileSetConfig) ? zoomUnavailableTile : emptyTile;

            final Tile tile;
            Pair<Tile, Boolean> pair;
            // Holding this provider's lock lets only one stitched tile be fetched at a time per
            // provider; other callers wait here.
            synchronized (this) {
                // A 512px tile is stitched from the four tiles of the next zoom level
                final String[] tileUrls = new String[4];
                // Indexes 0 to 3 end up as the north-west, north-east, south-west and south-east
                // children at zoomLevel + 1, whatever the origin, because with a bottom-up origin
                // the 2y+1 row is the northern one.
                if (this.tileSource.origin == TileSetOrigin.SOUTH_WEST) {
                    tileUrls[0] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2, y * 2 + 1);
                    tileUrls[1] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2 + 1, y * 2 + 1);
                    tileUrls[2] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2, y * 2);
                    tileUrls[3] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2 + 1, y * 2);
                } else {
                    tileUrls[0] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2, y * 2);
                    tileUrls[1] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2 + 1, y * 2);
                    tileUrls[2] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2, y * 2 + 1);
                    tileUrls[3] = this.tileSource.getTileUrl(zoomLevel + 1, x * 2 + 1, y * 2 + 1);
                }

                // Each fetch thread writes only its own slot; a slot stays null when that download
                // fails.
                final byte[][] bytes = new byte[4][];

                final Thread t0 = new TileFetchThread0(this, bytes, tileUrls);
                t0.start();

                final Thread t1 = new TileFetchThread1(this, bytes, tileUrls);
                t1.start();

                final Thread t2 = new TileFetchThread2(this, bytes, tileUrls);
                t2.start();

                final Thread t3 = new TileFetchThread3(this, bytes, tileUrls);
                t3.start();

                // join waits for all four threads and also makes their writes to bytes visible
                // here before they are read.
                try {
                    t0.join();
                    t1.join();
                    t2.join();
                    t3.join();
                    // A partial stitch is still returned, but hasFailed keeps it out of the cache,
                    // so the missing quarters are requested again on the next call.
                    boolean hasFailed = bytes[0] == null || bytes[1] == null || bytes[2] == null || bytes[3] == null;
                    // ZIndexedTileSet layers are combined as PNG, all others as JPEG.
                    byte[] data = CommonUtils.combineBitmaps(bytes, (this.tileSource instanceof ZIndexedTileSet) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
                    if (data == null)
                        pair = new Pair<>((this.tileSource instanceof TileSetConfig) ? errorTile : emptyTile, false);
                    else
                        pair = new Pair<>(new Tile((int) this.tileSource.tileSize.latitude, (int) this.tileSource.tileSize.longitude, data), !hasFailed);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait yields the layer's failure placeholder and marks the
                    // result as not to be cached.
                    pair = new Pair<>((this.tileSource instanceof TileSetConfig) ? errorTile : emptyTile, false);
                }
            }
            tile = pair.first;
            final boolean success = pair.second;
            // Writing on a new thread lets createTile return without waiting for the cache;
            // placeholders never reach it because their success flag is false.
            if (this.tileSource.cachingAllowed && success) {
                new Thread() {
                    @Override
                    public void run() {
                        AppUtils.writeCacheEntry(cacheKey, tile.data);
                    }
                }.start();
            }
            return tile;
        }

        final Tile tile;
        Pair<Tile, Boolean> pair;
        final String tileUrl = this.tileSource.getTileUrl(zoomLevel, x, y);
        try {
            // Plain mode fetches exactly one tile with a timeout argument of 30000; a null result
            // counts as a failure and is not cached.
            byte[] tileData = AppUtils.downloadBytesWithTimeout(tileUrl, this.tileSource.userAgent, 30000);
            if (tileData == null)
                pair = new Pair<>((this.tileSource instanceof TileSetConfig) ? errorTile : emptyTile, false);
            else
                pair = new Pair<>(new Tile((int) this.tileSource.tileSize.latitude, (int) this.tileSource.tileSize.longitude, tileData), true);
        }
        catch (IOException e) {
            String ip;
            try {
                // The host is resolved only to add its address to the warning; if the URL parse or
                // the lookup fails, "unknown" is logged instead.
                InetAddress address = InetAddress.getByName(new URL(tileUrl).getHost());
                ip = (address == null) ? "unknown" : address.getHostAddress();
            } catch (UnknownHostException | MalformedURLException e1) {
                e1.printStackTrace();
                ip = "unknown";
            }
            // When the source has no user agent, a fixed default string is logged in its place.
            Log.w("CommonsUtils", "Unable to retrieve tile at: " + tileUrl + " (IP: " + ip + ") with user agent: " + ((this.tileSource.userAgent == null) ? "E-walk Android app (info@tiles.example)" : this.tileSource.userAgent));
            e.printStackTrace();
            pair = new Pair<>((this.tileSource instanceof TileSetConfig) ? errorTile : emptyTile, false);
        }
        tile = pair.first;
        final boolean success = pair.second;
        if (this.tileSource.cachingAllowed && success) {
            new Thread() {
                @Override
                public void run() {
                    AppUtils.writeCacheEntry(cacheKey, tile.data);
                }
            }.start();
        }
        return tile;
    }

}
