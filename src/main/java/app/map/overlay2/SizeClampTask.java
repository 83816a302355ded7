/*
 * Prepares a writer's features for adding. It empties the bitmap cache, clamps each kind's count
 * to its configured maximum, and resets progress with a total equal to the sum of those counts.
 * When the total is zero it finishes at once. Otherwise it builds the size limit and posts
 * OverlayBoundsTask to the activity's UI thread, which adds the features.
 */
package app.map.overlay2;

import android.app.Activity;
import android.graphics.Bitmap;

import app.map.overlay2.bitmap.BitmapCache;
import app.map.overlay2.bitmap.SizeLimit;

import androidx.collection.LruCache;

public final class SizeClampTask implements Runnable {
    public final KmlWriter overlay;
    public final KmlLimits options;
    public final KmlWriter.ExportListener callback;
    public final Activity activity;
    public final FeatureTouchController map;

    public SizeClampTask(KmlWriter overlay, KmlLimits options, KmlWriter.ExportListener callback, Activity activity, FeatureTouchController map) {
        this.overlay = overlay;
        this.options = options;
        this.callback = callback;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public final void run() {
        // drop every cached bitmap
        LruCache<String, Bitmap> cache = BitmapCache.cache;
        if (cache != null) {
            cache.evictAll();
        }

        // A limit applies only when it is not -1 and not above the list size; for example, a
        // maximum of 50 with 80 placemarks gives 50, the same maximum with 30 gives 30, and -1
        // keeps all of them.
        overlay.scale = options.maxPlacemarks != -1 && options.maxPlacemarks <= overlay.placemarks.size() ? options.maxPlacemarks : overlay.placemarks.size();
        overlay.width = options.maxPolylines != -1 && options.maxPolylines <= overlay.polylines.size() ? options.maxPolylines : overlay.polylines.size();
        // Multi-polylines are capped by the same maxPolylines value as polylines.
        overlay.height = options.maxPolylines != -1 && options.maxPolylines <= overlay.multiPolylines.size() ? options.maxPolylines : overlay.multiPolylines.size();
        overlay.zoomLevel = options.maxPolygons != -1 && options.maxPolygons <= overlay.polygons.size() ? options.maxPolygons : overlay.polygons.size();
        overlay.iconLimit = options.maxGroundOverlays != -1 && options.maxGroundOverlays <= overlay.groundOverlays.size() ? options.maxGroundOverlays : overlay.groundOverlays.size();

        overlay.progress = 0;
        // Each added feature carries one progress callback, so this total matches the number of
        // reports that can arrive.
        overlay.total = overlay.scale + overlay.width + overlay.height + overlay.zoomLevel + overlay.iconLimit;

        // With nothing to add, the listener gets 100 and the finish call immediately, because no
        // progress reports will come.
        if (overlay.total == 0) {
            overlay.dirty = false;
            if (callback != null) {
                callback.onProgress(100);
                callback.onFinish(overlay);
            }
            return;
        }

        // -1 means no size limit
        int width = options.maxWidth != -1 ? options.maxWidth : Integer.MAX_VALUE;
        int height = options.maxHeight != -1 ? options.maxHeight : Integer.MAX_VALUE;
        SizeLimit queue = new SizeLimit(width, height);
        // Adding to the map is posted to the UI thread; with a null activity nothing is posted.
        if (activity != null)
            activity.runOnUiThread(new OverlayBoundsTask(overlay, map, callback, queue));
    }
}
