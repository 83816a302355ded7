/*
 * Produces map tiles for a plugin or built-in tile source. It builds a cache key and returns the
 * cached copy when caching is allowed; otherwise it downloads from the source's tile URL.
 * Downloaded tiles are written to the cache on a background thread. A missing download or one that
 * throws IOException falls back to an empty tile built in the constructor.
 */
package app.map.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.at.prironor.R;

import shared.utils.CommonUtils;

import com.at.msa.utils.LatLng;
import app.kml.icon.Tile;
import app.kml.icon.TileProvider;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.mapdb.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PluginTileSource implements TileProvider {
    private TileSource config;
    private String sourceName;
    private LatLng tileSize;
    /**
     * This field is static, so every instance shares it, and each constructor call replaces it
     * with a tile sized from that instance's config.
     */
    private static Tile EMPTY_TILE;

    public PluginTileSource(Context context, TileSource config, String pluginSourcePackage) {
        this.config = config;

        // The source name prefixes the cache keys: the app's own package maps to internal, a
        // plugin package keeps only the part after the prefix, and any other package throws.
        if (pluginSourcePackage.equals(context.getApplicationContext().getPackageName())) {
            sourceName = "internal";
        } else if (pluginSourcePackage.startsWith("com.at.prironor.plugin.")) {
            // "com.at.prironor.plugin.foo" becomes "foo", which is used as the cache key prefix.
            sourceName = pluginSourcePackage.replace("com.at.prironor.plugin.", "");
        } else {
            throw new IllegalArgumentException("The source package must either be \"" + context.getApplicationContext().getPackageName() + "\" or start with \"com.at.prironor.plugin.\"");
        }

        // determine if source should be treated as hi-dpi
        boolean highDensity = CommonUtils.isHighDensity(context);
        boolean optimiseForHighResolution = AppPreferences.isOptimiseMapForHighResolutionDevices(context);
        boolean highResolution = highDensity && optimiseForHighResolution;
        // The size is 512 only when the device is high density and the high-resolution preference
        // is on, and it decides which empty tile image is decoded.
        tileSize = highResolution ? new LatLng(512, 512) : new LatLng(256, 256);

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), tileSize.latitude == 256 ? R.drawable.tile_empty_256 : R.drawable.tile_empty_512);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        EMPTY_TILE = new Tile((int) this.config.tileSize.latitude, (int) this.config.tileSize.longitude, out.toByteArray());
    }

    @Override
    public Tile createTile(int x, int y, int z) {
        // For example, source foo with a TileSetConfig of id 7 at z 10, x 3, y 4 gives
        // foo_b7_0_10_3_4; other config types use _o instead of _b.
        String key = sourceName + (config instanceof TileSetConfig ? "_b" : "_o") + config.id + "_0_" + z + "_" + x + "_" + y;
        if (config.cachingAllowed) {
            byte[] cachedTileBytes = AppUtils.readCacheEntry(key);
            if (cachedTileBytes != null) {
                return new Tile((int) config.tileSize.latitude, (int) config.tileSize.longitude, cachedTileBytes);
            }
        }

        String url = config.getTileUrl(z, x, y);
        Log.i(PluginTileSource.class.getName(), "url: " + url);
        try {
            byte[] tileBytes = AppUtils.downloadBytes(url, config.userAgent);
            final Tile ret = tileBytes == null ? EMPTY_TILE : new Tile((int) config.tileSize.latitude, (int) config.tileSize.longitude, tileBytes);
            // The identity check keeps the empty tile out of the cache, so a later request for the
            // same key tries the download again.
            if (config.cachingAllowed && ret != EMPTY_TILE) {
                // put the downloaded tile in the cache on a separate thread
                new Thread() {
                    @Override
                    public void run() {
                        AppUtils.writeCacheEntry(key, ret.data);
                    }
                }.start();
            }

            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return EMPTY_TILE;
        }
    }
}
