/*
 * Produces a marker's icon bitmap. It asks the controller for two image streams for the lookup
 * name and, when both exist, hands them to the bitmap cache with a 200 by 200 size limit and a
 * callback that wraps the controller, caller callback and marker. Otherwise it draws a generated
 * bitmap from the marker's rotation and sort order, caches it under the id, and passes it straight
 * to the callback.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;

import app.map.overlay2.bitmap.BitmapCache;
import app.map.overlay2.bitmap.SizeLimit;
import app.kml.icon.MarkerOverlay;

import com.at.msa.utils.MsaUtils;

import androidx.collection.LruCache;

import java.io.InputStream;

public final class BitmapLoadRunnable implements Runnable {
    public BitmapLoadRunnable(FeatureTouchController map, Context ctx, String name, String id, KmlWriter.BitmapCallback callback, MarkerOverlay marker) {
        this.map = map;
        this.context = ctx;
        // The name argument is kept as key and the id argument as name; run reads them back with
        // the same swap, so key is the stream lookup name and name is the cache id.
        this.key = name;
        this.name = id;
        this.callback = callback;
        this.marker = marker;
    }
    @Override
    public final void run() {
        FeatureTouchController map = this.map;
        Context ctx = this.context;
        String name = this.key;
        String id = this.name;
        KmlWriter.BitmapCallback callback = this.callback;
        MarkerOverlay marker = this.marker;

        InputStream[] arr = map.openImageStreams(ctx, name);
        InputStream frame2 = arr[0];
        InputStream frame1 = arr[1];
        // Decoding needs both streams, so a single missing stream is handled the same as both
        // missing.
        if (frame2 != null && frame1 != null) {
            BitmapCache.loadBitmap(id,
                    frame2,
                    frame1,
                            new SizeLimit(200, 200), new MarkerIconCallback(map, callback, ctx, marker));
        } else {
            // no image streams: fall back to a generated marker icon
            Bitmap ico = MsaUtils.createMarkerBitmap(ctx, marker.rotation, marker.sortOrder);
            int cacheCount = BitmapCache.count;
            if (ico != null) {
                LruCache<String, Bitmap> cache = BitmapCache.cache;
                // An existing cache entry for this id is kept rather than replaced by the
                // generated one.
                if (cache.get(id) == null)
                    cache.put(id, ico);
            }

            // The callback receives null when no bitmap could be generated.
            if (callback != null)
                callback.onBitmapReady(ico);
        }
    }
    public final FeatureTouchController map;
    public final String key;
    public final String name;
    public final KmlWriter.BitmapCallback callback;
    public final MarkerOverlay marker;
    public final Context context;
}
