/*
 * Decodes images on a new worker thread per call and keeps them in a shared static LRU cache keyed
 * by URL. load notifies the callback on the caller's thread when it starts. It then reports
 * success or failure through a Handler on the main looper. loadBitmap adapts the second callback
 * style to the first. get, Callback.getBitmap and load all share the single static cache, not
 * per-instance state.
 */
package app.map.overlay2.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.LruCache;

import java.io.InputStream;

import app.map.tile.AppUtils;

/**
 * Memory cache of the marker icons and ground overlay images, keyed by their resolved URL.
 * Images are decoded off the calling thread; the callback then runs on the main thread.
 */
public class BitmapCache {

    /** Number of bitmaps the cache keeps. */
    public static int count = 100;

    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds up to count bitmaps; count
     * is read once at class initialisation, and later changes to it do not resize the cache.
     */
    public static LruCache<String, Bitmap> cache = new LruCache<>(count);

    public static final BitmapCache instance = new BitmapCache();

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public interface Callback {
        void onLoadStarted();

        void onBitmapReady(Bitmap bitmap);

        void onLoadFailed();

        /**
         * Static lookup on the interface itself, reading the same shared cache as get.
         */
        static Bitmap getBitmap(String key) {
            return cache.get(key);
        }
    }

    public interface LoadCallback {
        void onStart();

        void onSuccess(Bitmap bitmap);

        void onError();
    }

    /**
     * Reads the size from the first stream and decodes the second, scaled down to the limit, then
     * keeps the result under key. A null bitmap (undecodable data) reaches onBitmapReady as null.
     */
    public static void load(final String key, final InputStream measure, final InputStream decode,
                            final SizeLimit limit, final Callback callback) {
        // Called synchronously on the caller's thread, before the worker thread exists, so it
        // always comes before onBitmapReady or onLoadFailed.
        callback.onLoadStarted();
        // Results are posted to the main looper, so callbacks may touch views whatever thread
        // called load.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new unpooled thread per call; concurrent loads for the same key each decode, and the
        // last put wins.
        new Thread(() -> {
            Bitmap bitmap;
            try {
                bitmap = AppUtils.decodeSampledStreams(measure, decode, limit.maxWidth, limit.maxHeight);
            } catch (Exception e) {
                // On an exception nothing is cached and onBitmapReady is not called; only
                // onLoadFailed runs.
                mainHandler.post(callback::onLoadFailed);
                return;
            }
            // A null decode is not cached, so a later get for this key still returns null and the
            // image can be loaded again.
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
            // bitmap is assigned inside the try, so it is not effectively final; this copy lets
            // the lambda capture it.
            final Bitmap result = bitmap;
            mainHandler.post(() -> callback.onBitmapReady(result));
        }).start();
    }

    public static void loadBitmap(String key, InputStream measure, InputStream decode, SizeLimit limit,
                                  final LoadCallback callback) {
        // Maps each Callback method one-to-one onto LoadCallback, so onSuccess can also receive a
        // null bitmap.
        load(key, measure, decode, limit, new Callback() {
            @Override
            public void onLoadStarted() {
                callback.onStart();
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                callback.onSuccess(bitmap);
            }

            @Override
            public void onLoadFailed() {
                callback.onError();
            }
        });
    }
}
