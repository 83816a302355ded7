/*
 * Gathers static helpers for a map app: HTTP downloads that follow one redirect hop, bitmap
 * decoding with power-of-two sampling and EXIF rotation, a disk cache for map tiles, intents for
 * picking, sharing and viewing, package and plugin lookups, and sample images for map layers. The
 * only shared state is the static cache, which openMapTileCache must fill before writeCacheEntry
 * or readCacheEntry can store or return anything. Downloads go from downloadWithRetry through
 * downloadBytes into downloadBytesWithTimeout. Image loading goes from decodeRawResource,
 * decodeScaledFile and loadPhotoBitmap into decodeSampledStreams. Tile samples come from a plugin
 * content provider, an MBTiles file, a workspace file or a bundled asset, depending on the layer
 * type and whether a plugin package is given.
 */
package app.map.tile;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import app.trek.common.security.SignatureUtils;
import app.mapdb.AppPreferences;
import app.mapdb.PluginRepository;
import app.mapdb.WorkspaceFiles;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.ZIndexedTileSet;
import app.cache.tile.MbTilesDatabase;
import app.prironor.api.AppNameComparator;

import com.at.prironor.R;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import com.jakewharton.disklrucache.DiskLruCache;
import shared.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Process-wide tile cache, null until openMapTileCache runs; the read and write helpers use
     * value index 0 of each entry to match the single value per entry set when it is opened.
     */
    public static DiskLruCache cache;

    /**
     * Great-circle distance in meters by the haversine formula on a sphere of the equatorial
     * radius. Example: points one degree of latitude apart on the same meridian give dLat of
     * 0.017453 rad, a of about 7.615e-5, c of 0.017453, and about 111,319 m.
     */
    public static double haversineDistance(LatLng startPoint, LatLng endPoint) {
        double R = 6378137; // Earth's equatorial radius in meters
        double dLat = Math.toRadians(endPoint.latitude - startPoint.latitude);
        double dLong = Math.toRadians(endPoint.longitude - startPoint.longitude);
        // a is the squared half-chord between the points on a unit sphere; it stays in 0..1 for
        // real coordinates, which keeps both square roots below defined.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(startPoint.latitude)) * Math.cos(Math.toRadians(endPoint.latitude)) *
                        Math.sin(dLong / 2) * Math.sin(dLong / 2);
        // atan2 of sqrt(a) and sqrt(1 - a) gives the central angle, which is then scaled by the
        // radius into meters.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return Math.abs(R * c);
    }

    // Throws an exception upon connection issue
    public static byte[] downloadWithRetry(String urlStr, int maxRetry, int delayMilli,
                                           String userAgent) throws IOException {
        // Loops until one attempt succeeds or an error is rethrown. With maxRetry 2 there can be
        // three attempts and two sleeps of delayMilli between them; with maxRetry 0 the first
        // IOException is thrown at once.
        while(true) {
            try {
                byte[] data = downloadBytes(urlStr, userAgent);
                return data;
            } catch(Exception e) {
                // do not retry if error 404
                if (e instanceof FileNotFoundException || !(e instanceof IOException)) {
                    // FileNotFoundException, which HttpURLConnection raises for a missing
                    // resource, and any exception that is not an IOException are rethrown without
                    // a retry, since repeating the same request would not change them.
                    throw e;
                }
                if (maxRetry > 0) {
                    try {
                        // An interrupt during the wait is swallowed, so the next attempt still
                        // runs and the thread's interrupt flag is not restored.
                        Thread.sleep(delayMilli);
                    } catch (InterruptedException ignore) {
                    }
                    maxRetry--;
                } else
                    throw e ;
            }
        }
    }

    /**
     * Same as downloadBytesWithTimeout with no timeout, so the connection keeps the platform's
     * default timeouts.
     */
    public static byte[] downloadBytes(String urlStr, String userAgent) throws IOException {
        return downloadBytesWithTimeout(urlStr, userAgent, null);
    }

    // Throws an exception upon connection error
    @SneakyThrows
    public static byte[] downloadBytesWithTimeout(String urlStr, String userAgent,
                                                  Integer connectionTimeoutMilli) throws IOException {
        // A null user agent is replaced with the app's default identification string; the same
        // string is used by downloadToStream and fetchJson.
        if(userAgent == null) {
            userAgent = "E-walk Android app (contact@app.example)";
        }
        HttpURLConnection conn = null;
        InputStream ins = null;
        // Bytes are copied in 16 KB chunks into an in-memory buffer, so the whole response is held
        // in memory before it is returned.
        byte[] byteBuf = new byte[16384];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            // The timeout, when given, is used for both connecting and reading, so a value of 5000
            // allows up to 5 s for each phase.
            if(connectionTimeoutMilli != null) {
                conn.setConnectTimeout(connectionTimeoutMilli);
                conn.setReadTimeout(connectionTimeoutMilli);
            }
            // getResponseCode sends the request. Only 301, 302 and 303 count as redirects; other
            // non-200 codes go on to getInputStream, which throws for error statuses.
            int status = conn.getResponseCode();
            boolean redirect = false;
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            // Exactly one redirect hop is followed. The new connection carries the cookies from
            // the first response and fixed language, user agent and referer headers, so the
            // caller's user agent is not sent to the redirect target.
            if (redirect) {
                String newUrl = conn.getHeaderField("Location");
                Log.d("CommonsUtils", "Redirect to new URL: " + newUrl);
                String cookies = conn.getHeaderField("Set-Cookie");
                HttpURLConnection connRedir = (HttpURLConnection) new URL(newUrl)
                        .openConnection();
                connRedir.setRequestProperty("Cookie", cookies);
                connRedir.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                connRedir.addRequestProperty("User-Agent", "Mozilla");
                connRedir.addRequestProperty("Referer", "google.com");
                conn = connRedir;
            }
            // Repeated after the redirect block because conn may now be the new redirect
            // connection, which has no timeouts yet.
            if(connectionTimeoutMilli != null) {
                conn.setConnectTimeout(connectionTimeoutMilli);
                conn.setReadTimeout(connectionTimeoutMilli);
            }
            ins = conn.getInputStream();
            int len = -1;
            // Reading stops once read returns 0 or -1, and every chunk read goes into baos.
            while ((len = ins.read(byteBuf)) > 0) {
                baos.write(byteBuf, 0, len);
            }
        } catch (Throwable t) {
            // On any failure the server's error body, if one exists, is logged with the URL and
            // timeout, and the original throwable is rethrown.
            if (conn != null) {
                InputStream is = conn.getErrorStream();
                if (is != null) {
                    Log.e("CommonsUtils", "Error loading byte array from URL " + urlStr + " with timeout " + connectionTimeoutMilli + ": "
                            + new String(CommonUtils.readStreamToBytes(is)));
                }
            }
            // With @SneakyThrows a checked Throwable can leave here without being wrapped, so
            // callers can see any exception type.
            throw t;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // After a successful read the error stream is checked again, and its body is logged if the
        // connection holds one.
        InputStream is = conn.getErrorStream();
        if (is != null) {
            Log.e("CommonsUtils", "Error loading byte array from URL " + urlStr + " with timeout " + connectionTimeoutMilli + ": "
                    + new String(CommonUtils.readStreamToBytes(is)));
        }
        return baos.toByteArray();
    }

    /**
     * Downloads with the default user agent and decodes at full size; BitmapFactory returns null
     * when the bytes are not an image it can decode.
     */
    public static Bitmap downloadBitmap(String urlStr) throws IOException {
        byte[] bytes = downloadBytes(urlStr, null);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Decodes downloaded bytes twice: first for bounds only, then at a power-of-two sample size
     * near the requested box, which saves memory on large images.
     */
    public static Bitmap downloadScaledBitmap(String urlStr, int reqWidth, int reqHeight) throws IOException {
        byte[] bytes = downloadBytes(urlStr, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int width = options.outWidth;
        int height = options.outHeight;

        // calculate max size to which scale
        float realRatio = (float) width
                / height;
        float maxRatio = ((float) reqWidth) / reqHeight;

        // Shrinks the requested box to the image's aspect ratio. Example: a 4000x3000 image (ratio
        // 1.333) asked for at 1000x1000 (ratio 1.0) gets reqHeight 750, so the target is 1000x750.
        if (realRatio > maxRatio) {
            reqHeight = (int) (reqWidth / realRatio);
        } else {
            reqWidth = (int) (reqHeight * realRatio);
        }

        // largest power of 2 that keeps both halves above the requested size
        float scaleFactor = 1;
        // Continuing the 4000x3000 example: halves are 2000 and 1500; at factor 1 both exceed 1000
        // and 750, so the factor becomes 2; at factor 2, 750 is not above 750, so the loop stops
        // and the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / scaleFactor) > reqHeight
                    && (halfWidth / scaleFactor) > reqWidth) {
                scaleFactor *= 2;
            }
        }

        // BitmapFactory uses inSampleSize as a whole-number reduction per side; a float factor
        // that only doubles always converts exactly here.
        options.inSampleSize = (int) scaleFactor;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * The file is opened before the download starts and is closed by try-with-resources even when
     * the download fails, so a failed download can leave a partial or empty file.
     */
    public static void downloadToFile(URL url, File outputFile) throws IOException {
        try (OutputStream ins = new FileOutputStream(outputFile)) {
            downloadToStream(url, ins, null);
        }
    }

    /**
     * Streams the response straight into outputStream without buffering it all in memory. It
     * follows one redirect hop like downloadBytesWithTimeout but sets no timeouts and does not log
     * error bodies.
     */
    public static void downloadToStream(URL url, OutputStream outputStream, String userAgent) throws IOException {
        if(userAgent == null) {    
            userAgent = "E-walk Android app (contact@app.example)";
        }
        HttpURLConnection conn = null;
        InputStream ins = null;
        byte[] byteBuf = new byte[16384];
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            int status = conn.getResponseCode();
            boolean redirect = false;
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            if (redirect) {
                String newUrl = conn.getHeaderField("Location");
                String cookies = conn.getHeaderField("Set-Cookie");
                HttpURLConnection connRedir = (HttpURLConnection) new URL(newUrl)
                        .openConnection();
                connRedir.setRequestProperty("Cookie", cookies);
                connRedir.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                connRedir.addRequestProperty("User-Agent", "Mozilla");
                connRedir.addRequestProperty("Referer", "google.com");
                conn = connRedir;
            }
            ins = conn.getInputStream();

            int len = -1;
            // Loops while read returns 0 or more, so only the -1 end-of-stream result ends the
            // copy; outputStream is not closed here and stays owned by the caller.
            while ((len = ins.read(byteBuf, 0, byteBuf.length)) >= 0) {
                outputStream.write(byteBuf, 0, len);
            }
        } finally {
            if (ins != null) {
                ins.close();
            }
        }
    }

    /**
     * Returns null for null input. The two-character sequence is replaced first so that it becomes
     * a single break instead of two.
     */
    public static String convertNewlinesToHtml(String input) {
        if(input == null) {
            return null;
        }
        return input.replace("\n\r", "<br/>").replace("\n", "<br/>");
    }

    /**
     * Stores bytes under cacheKey as the entry's only value and commits. A null cache, or a null
     * editor when the entry is already being edited, raises a NullPointerException that is caught
     * and printed, so the write is skipped without a report to the caller.
     */
    public static void writeCacheEntry(String cacheKey, byte[] bytes) {
        try {
            // DiskLruCache accepts only keys made of lowercase letters, digits, underscore and
            // hyphen, up to 120 characters; other keys throw from edit.
            DiskLruCache.Editor dac = cache.edit(cacheKey);
            OutputStream os = dac.newOutputStream(0);
            os.write(bytes);
            os.close();
            dac.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Returns the stored bytes for key, or null when the entry is missing, has no stream at index
     * 0, or reading fails.
     */
    public static byte[] readCacheEntry(String key) {
        byte[] buf = null;
        InputStream ins = null;
        try {
            DiskLruCache.Snapshot cacheEntry = cache.get(key);
            if (cacheEntry == null) {
                buf = null;
            } else {
                ins = cacheEntry.getInputStream(0);
                if (ins == null) {
                    buf = null;
                } else {
                    // readStreamToBytes reads value 0 fully; the input stream is closed in the
                    // finally block whatever happens.
                    buf = CommonUtils.readStreamToBytes(ins);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf;
    }

    /**
     * Maps the device language to one of the three languages with content here, falling back to
     * English for any other code.
     */
    public static String getSupportedLanguage() {
        String lang = CommonUtils.currentLanguage();
        if (!Arrays.asList("en", "es", "fr").contains(lang)) {
            lang = "en";
        }
        return lang;
    }

    @SneakyThrows
    public static void openMapTileCache(Context context) {
        // 20971520 bytes is 20 MiB (20 * 1024 * 1024); once entries pass this size, DiskLruCache
        // evicts the least recently used ones.
        final long DISK_CACHE_SIZE = 20971520L;
        // DiskLruCache discards all stored entries when the version passed to open differs from
        // the one on disk, so changing this value clears the tile cache.
        final int VERSION = 0;
        final int ONE_VALUE = 1;
        File cacheDir = new File(context.getCacheDir(), "map_tiles");
        cache = DiskLruCache.open(cacheDir, VERSION, ONE_VALUE, DISK_CACHE_SIZE);
    }

    /**
     * Decided only by comparing the running package name with one fixed package string.
     */
    public static boolean isProVersion(Context context) {
        return context.getApplicationContext().getPackageName().equals("com.at.prironor.pro");
    }

    /**
     * Returns null when the package is not installed; GET_ACTIVITIES only adds activity data that
     * is not read here.
     */
    @Nullable
    public static Integer getVersionCode(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Same lookup as getVersionCode, returning the version name, or null when the package is not
     * installed.
     */
    @Nullable
    public static String getVersionName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageInfo.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds a multi-line text with app version, OS release and SDK level, device model, brand and
     * manufacturer, then one line per plugin package. A null version name or code is appended as
     * the text null.
     */
    public static String getAppAndDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder("E-walk ");
        builder.append(getVersionName(context, context.getApplicationContext().getPackageName()));
        builder.append(" (");
        builder.append(getVersionCode(context, context.getApplicationContext().getPackageName()));
        builder.append(")\n");
        builder.append("Android ");
        builder.append(Build.VERSION.RELEASE);
        builder.append(" (");
        builder.append(Build.VERSION.SDK_INT);
        builder.append(")\n");
        builder.append(Build.MODEL);
        builder.append(" (");
        builder.append(Build.BRAND);
        builder.append(" / ");
        builder.append(Build.MANUFACTURER);
        builder.append(")\n");
        // getInstance is called again inside the loop for each title lookup, so every plugin line
        // reads from the repository instance returned at that moment.
        for (String pluginPackageName : PluginRepository.getInstance(context).getPluginPackages()) {
            builder.append(context.getString(R.string.common_plugin));
            builder.append(" ");
            builder.append(PluginRepository.getInstance(context).getTitle(pluginPackageName));
            builder.append(" ");
            builder.append(getVersionName(context, pluginPackageName));
            builder.append(" (");
            builder.append(getVersionCode(context, pluginPackageName));
            builder.append(")\n");
        }
        return builder.toString();
    }

    // load bitmap
    @Nullable
    public static Bitmap decodeRawResource(Context context, int resId, int reqWidth, int reqHeight) {
        return decodeSampledStreams(context.getResources().openRawResource(resId),
                context.getResources().openRawResource(resId), reqWidth, reqHeight);
    }

    /**
     * Takes two independent streams over the same image: the first is read only for its
     * dimensions, the second for the sampled decode. Returns null when either stream is null.
     */
    @Nullable
    @SneakyThrows
    public static Bitmap decodeSampledStreams(InputStream bitmapPixelsStream1, InputStream bitmapPixelsStream2,
                                              int reqWidth, int reqHeight) {
        int height;
        int width;
        Bitmap bitmap = null;
        if (bitmapPixelsStream1 != null && bitmapPixelsStream2 != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bitmapPixelsStream1, null, options);

            width = options.outWidth;
            height = options.outHeight;

            // calculate max size to which scale
            float realRatio = (float) width
                    / height;
            float maxRatio = ((float) reqWidth) / reqHeight;

            // Fits the requested box to the image ratio exactly as downloadScaledBitmap does, so
            // both methods pick the same sample size for the same image and request.
            if (realRatio > maxRatio) {
                reqHeight = (int) (reqWidth / realRatio);
            } else {
                reqWidth = (int) (reqHeight * realRatio);
            }

            // 1st decoding - sample the size
            float scaleFactor = 1;
            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / scaleFactor) > reqHeight
                        && (halfWidth / scaleFactor) > reqWidth) {
                    scaleFactor *= 2;
                }
            }

            // 2nd decoding - "real" decoding
            options.inSampleSize = (int) scaleFactor;
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeStream(bitmapPixelsStream2, null, options);
            // Both streams are closed only after a successful decode; @SneakyThrows turns an
            // IOException from close into an unchecked throw.
            bitmapPixelsStream1.close();
            bitmapPixelsStream2.close();
        }
        return bitmap;
    }

    @Nullable
    @SneakyThrows
    public static Bitmap decodeScaledFile(File imageFile, int reqWidth, int reqHeight) {
        InputStream is = new FileInputStream(imageFile);
        InputStream is2 = new FileInputStream(imageFile);
        return decodeSampledStreams(is, is2, reqWidth, reqHeight);
    }

    /**
     * Returns a new bitmap rotated about the origin with filtering on; createBitmap shifts the
     * result so that no part is cut off, and 90 or 270 degrees swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Loads a picked or captured photo, capped at 2000x2000. If imageFile exists it is decoded and
     * rotated from its own EXIF data. Otherwise the image behind the returned intent's URI is
     * decoded and rotated, then written over imageFile as JPEG at quality 70. A result code other
     * than RESULT_OK gives null.
     */
    public static Bitmap loadPhotoBitmap(Context context, int resultCode, File imageFile, Intent imageReturnedIntent) {
        Bitmap bitmap = null;
        Uri photoUri = null;
        int reqWidth = 2000;
        int reqHeight = 2000;
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (imageFile.exists()) {
                    bitmap = decodeScaledFile(imageFile, reqWidth, reqHeight);
                    // The EXIF orientation defaults to 0 when the tag is missing; 0 matches no
                    // branch, so the bitmap is left as decoded.
                    int orientation = new ExifInterface(imageFile.getAbsolutePath())
                            .getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION, 0);
                    int ang = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        ang = 90;
                    }
                    else if (orientation == 8) {
                        ang = 270;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        ang = 180;
                    }
                    if (ang > 0)
                        bitmap = rotateBitmap(bitmap, ang);

                } else {
                    // The URI branch needs a context and a returned intent that carries data;
                    // without them bitmap stays null.
                    if (context != null && imageReturnedIntent != null && imageReturnedIntent
                            .getData() != null) {
                        photoUri = imageReturnedIntent.getData();
                        InputStream bitmapPixelsStream1 = context.getContentResolver().openInputStream(photoUri);
                        InputStream bitmapPixelsStream2 = context.getContentResolver().openInputStream(photoUri);
                        bitmap = decodeSampledStreams(bitmapPixelsStream1, bitmapPixelsStream2, reqWidth, reqHeight);
                        // A third stream is opened only to read EXIF, since the two earlier
                        // streams were consumed by the decode.
                        InputStream inputStream = context.getContentResolver().openInputStream(photoUri);

                        int orientation = 0;
                        // Orientation is read from the stream only on API 24 and above; on older
                        // levels it stays 0 and no rotation is applied.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ExifInterface ei = new ExifInterface(inputStream);
                            orientation = ei.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION, 0);

                        }

                        int ang = 0;
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            ang = 90;
                        }
                        else if (orientation == 8) {
                            ang = 270;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            ang = 180;
                        }
                        if (ang > 0 && bitmap != null)
                            bitmap = rotateBitmap(bitmap, ang);

                        // now we have the bitmap save it on disk
                        if (bitmap != null) {
                            // Saves the rotated, sampled bitmap to imageFile, so the file holds
                            // the picked image in its upright orientation.
                            OutputStream os = new FileOutputStream(imageFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = null;
        }

        // Final cap after sampling, since inSampleSize only halves. Example: a 3000x1500 image
        // gets sample size 1, because its half height of 750 is not above 1000; ratio 2 above 1
        // gives reqHeight 1000, and the bitmap is scaled to 2000x1000.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > reqWidth || height > reqHeight) {
                float realRatio = (float) width
                        / height;
                float maxRatio = ((float) reqWidth) / reqHeight;
                if (realRatio > maxRatio) {
                    reqHeight = (int) (reqWidth / realRatio);
                } else {
                    reqWidth = (int) (reqHeight * realRatio);
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
            }
        }
        return bitmap;
    }

    /**
     * Turns off child clipping on v (if it is a ViewGroup) and on every ancestor that is a View,
     * so drawing can spill past parent bounds up the tree. A view with no parent is left
     * unchanged, and the walk stops at the first parent that is not a View.
     */
    public static void disableClipChildren(View v) {
        if ( v.getParent() == null) {
            return;
        }
        if ( v instanceof ViewGroup) {
            ((ViewGroup)v).setClipChildren(false);
        }

        if ( v.getParent() instanceof View) {
            disableClipChildren((View)v.getParent());
        }
    }

    /**
     * Builds a chooser for picking an image from the gallery, a content picker or the camera. The
     * camera entry writes to photoOutput through the app's FileProvider, so loadPhotoBitmap finds
     * that file when it is given the same file. Returns null when no app handles any of the three
     * intents.
     */
    public static Intent createShareChooser(Context context, File photoOutput) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");
        Intent takePhotoUriIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus .fileprovider; getUriForFile throws if
        // photoOutput lies outside the paths set up for that provider.
        takePhotoUriIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".fileprovider", new File(photoOutput.getPath())));
        takePhotoUriIntent.putExtra("return-data", true);

        ArrayList<Intent> intents = new ArrayList<>();

        addResolvedIntents(context, intents, pickIntent, null);
        addResolvedIntents(context, intents, getContentIntent, null);
        addResolvedIntents(context, intents, takePhotoUriIntent, null);

        Intent chooserIntent = null;
        if(intents.size() > 0) {
            // The last collected intent becomes the chooser's main target and the rest are passed
            // as extra initial targets, so each app shows up once per intent type it handled.
            chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1), null);
            // Add the rest of the intents
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        }
        return chooserIntent;
    }

    /**
     * Adds one copy of baseIntent per resolving activity, limited to that activity's package and
     * tagged with the app's label. A null excludePackages keeps every package. A package with
     * several matching activities is added several times.
     */
    public static void addResolvedIntents(Context context, List<Intent> intents, Intent baseIntent,
                                          List<String> excludePackages) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(baseIntent, 0);
        if(!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                String appName = resolveInfo.loadLabel(context.getPackageManager()).toString();
                if(excludePackages == null || !excludePackages.contains(packageName)) {
                    Intent intent = new Intent(baseIntent);
                    intent.setPackage(packageName);
                    intent.putExtra("EXTRA_INTENT_APP_NAME", appName);
                    intents.add(intent);
                }
            }
        }
    }

    /**
     * Vibrates once for durationMilli; API 26 and above use a one-shot effect at default strength,
     * older levels use the older call. Nothing happens when there is no vibrator service.
     */
    public static void vibrate(Context context, long durationMilli) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(durationMilli, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(durationMilli);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public static final void showPopupMenu(Activity activity, int menuId, View anchorView, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupWrapper = new PopupMenu(activity, anchorView);
        popupWrapper.inflate(menuId);
        popupWrapper.setOnMenuItemClickListener(listener);
        MenuPopupHelper popupMenuHelper = new MenuPopupHelper(activity, (MenuBuilder) popupWrapper.getMenu(), anchorView);
        popupMenuHelper.setForceShowIcon(true);
        popupMenuHelper.show();
    }

    /**
     * Runs action when the animator ends or is cancelled. Each callback first removes every
     * listener on the animator, including ones added elsewhere, and then runs the action.
     */
    public static void runOnAnimationEnd(Animator animator, Runnable action){
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                action.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                action.run();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Opens the store page through its app scheme and falls back to the web page when no activity
     * handles that scheme. The rated flag is then saved without any check that the user actually
     * left a rating.
     */
    public static void openRatingPage(Activity activity) {
        try {
            activity.startActivityForResult(createViewIntent("market://details?id=com.at.prironor.free"), 0);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(createViewIntent("https://play.google.com/store/apps/details?id=com.at.prironor.free"), 0);
        }
        SharedPreferences.Editor prefEditor = AppPreferences.getPreferencesEditor(activity);
        prefEditor.putBoolean("USER_RATING.DID_USER_RATE", true);
        // commit writes the preference synchronously, so the flag is on disk before this method
        // returns.
        prefEditor.commit();
    }

    /**
     * Wraps url in a VIEW intent that opens in its own task and document and is left out of the
     * back stack.
     */
    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Returns a VIEW intent limited to one navigation app's package, tagged with its label, or
     * null when that package does not resolve the intent.
     */
    public static Intent getWazeIntent(Context context) {
        Uri wazeUri = Uri.parse("waze://?ll=$1,$2&navigate=yes");
        Intent intent = new Intent(Intent.ACTION_VIEW, wazeUri);
        intent.setPackage("com.waze");

        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            String appName = resolveInfo.loadLabel(packageManager).toString();
            intent.putExtra("EXTRA_INTENT_APP_NAME", appName);
            return intent;
        }
        return null;
    }

    /**
     * Returns false when the package is not installed and true when it is installed and signature
     * is null. Otherwise the package signature from SignatureUtils must equal signature exactly; a
     * NoSuchAlgorithmException leaves it null, which gives false.
     */
    public static boolean isPackageSignatureValid(Context context, String packageName,
                                                  String signature) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (signature == null) {
                return true;
            }
            String packageSignature = null;
            try {
                packageSignature = SignatureUtils.getPackageSignature(context, packageName);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return packageSignature != null && packageSignature.equals(signature);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches a URL and parses the body as a JSON object, following one redirect hop like
     * downloadBytesWithTimeout. No timeouts are set, and a body that is not a JSON object throws
     * JSONException.
     */
    public static JSONObject fetchJson(String urlStr) throws IOException, JSONException {
        HttpURLConnection conn;
        InputStream ins = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "E-walk Android app (contact@app.example)");
            int status = conn.getResponseCode();
            boolean redirect = false;
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            if (redirect) {
                String newUrl = conn.getHeaderField("Location");
                Log.d("CommonsUtils", "Redirect to new URL: " + newUrl);
                String cookies = conn.getHeaderField("Set-Cookie");
                HttpURLConnection connRedir = (HttpURLConnection) new URL(newUrl)
                        .openConnection();
                connRedir.setRequestProperty("Cookie", cookies);
                connRedir.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                connRedir.addRequestProperty("User-Agent", "Mozilla");
                connRedir.addRequestProperty("Referer", "google.com");
                conn = connRedir;
            }
            ins = conn.getInputStream();
            int value = -1;
            BufferedReader streamReader
                    = new BufferedReader(new InputStreamReader(ins, Charset.forName("UTF-8")));
            StringBuilder responseStrBuilder = new StringBuilder();
            // The body is decoded as UTF-8 and appended one character at a time into the builder
            // before parsing.
            while ((value = streamReader.read()) != -1) {
                responseStrBuilder.append((char) value);
            }
            JSONObject json = new JSONObject(responseStrBuilder.toString());
            return json;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a preview bitmap for a map layer, or null. File-backed MapSourceConfig layers use a
     * plugin provider or the middle tile of the MBTiles file at its lowest zoom. Other layers use
     * a plugin provider, a workspace PNG when editable, or a bundled asset PNG otherwise.
     */
    public static Bitmap downloadMapTileSample(Context context, MapLayerBase mapSource, String pluginPackageName) {
        if(mapSource instanceof MapSourceConfig) {
            if (pluginPackageName != null) {
                byte[] bytes = queryPluginTileSample(context, pluginPackageName, mapSource.id,
                        PluginRepository.Capability.PROVIDE_OFFLINE_MAP_SOURCES, "offline_map_source_tile_sample");
                if (bytes != null) {
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } else {
                File sourceFile = ((MapSourceConfig) mapSource).sourceFile;
                // A new database helper is created on each call, so bounds stored on it are
                // computed again the next time this method runs.
                MbTilesDatabase mkMBTileProvider = new MbTilesDatabase(context, sourceFile);
                int minZoom = mkMBTileProvider.getMinZoom();

                // tile bounds are queried once and kept on the database helper
                if (mkMBTileProvider.minTileX == null) {
                    mkMBTileProvider.minTileX = queryTileBound(mkMBTileProvider,
                            "SELECT min(tile_column) as min FROM TILES WHERE zoom_level = ?", "min", minZoom);
                }
                // Unboxing to int throws if the bound is still null, which happens when the table
                // has no row for minZoom.
                int minX = mkMBTileProvider.minTileX;
                if (mkMBTileProvider.maxTileX == null) {
                    mkMBTileProvider.maxTileX = queryTileBound(mkMBTileProvider,
                            "SELECT max(tile_column) as max FROM TILES WHERE zoom_level = ?", "max", minZoom);
                }
                int maxX = mkMBTileProvider.maxTileX;

                if (mkMBTileProvider.minTileY == null) {
                    Integer row = queryTileBound(mkMBTileProvider,
                            "SELECT min(tile_row) as min FROM TILES WHERE zoom_level = ?", "min", minZoom);
                    if (row != null) {
                        // MBTiles rows are stored in the file's own row order, so each row bound
                        // goes through rowToTileY before it is used as a tile Y.
                        mkMBTileProvider.minTileY = MbTilesDatabase.rowToTileY(minZoom, row);
                    }
                }
                int minY = mkMBTileProvider.minTileY;
                if (mkMBTileProvider.maxTileY == null) {
                    Integer row = queryTileBound(mkMBTileProvider,
                            "SELECT max(tile_row) as max FROM TILES WHERE zoom_level = ?", "max", minZoom);
                    if (row != null) {
                        mkMBTileProvider.maxTileY = MbTilesDatabase.rowToTileY(minZoom, row);
                    }
                }
                int maxY = mkMBTileProvider.maxTileY;

                // Picks the tile nearest the center of the covered range. Example: columns 10 to
                // 13 give (13 + 10) / 2.0 = 11.5, which rounds to 12.
                int tileX = (int) Math.round((maxX + minX) / 2.0);
                int tileY = (int) Math.round((maxY + minY) / 2.0);

                byte[] bytes = mkMBTileProvider.getTileData(minZoom, tileX, tileY);
                if (bytes != null) {
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }
        } else {
            if (pluginPackageName == null) {
                // Editable layers read a PNG from the workspace samples folder, under a base or
                // overlay subfolder; a missing file gives null instead of an exception.
                if(mapSource.editable) {
                    File sampleFile;
                    if(mapSource instanceof TileSetConfig) {
                        sampleFile = new File(WorkspaceFiles.tileSamplesDirectory(context),  "base-map-sources/" + mapSource.id + ".png");
                    } else {
                        sampleFile = new File(WorkspaceFiles.tileSamplesDirectory(context),  "overlay-map-sources/" + mapSource.id + ".png");
                    }
                    return sampleFile.exists() ? BitmapFactory.decodeFile(sampleFile.getAbsolutePath()) : null;
                } else {
                    String assetPath;
                    if(mapSource instanceof TileSetConfig) {
                        // Layers that cannot be edited use a PNG shipped in the app's assets, with
                        // the same base or overlay split; an IOException while loading gives null.
                        assetPath = "tile-samples-core/base-map-sources/" + mapSource.id + ".png";
                    } else {
                        assetPath = "tile-samples-core/overlay-map-sources/" + mapSource.id + ".png";
                    }
                    try {
                        return CommonUtils.loadAssetBitmap(context, assetPath);
                    } catch(IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else {
                byte[] bytes;
                // Base tile sets and overlays use different plugin capabilities and provider
                // paths, so a plugin that declares only one of them returns null for the other.
                if(mapSource instanceof TileSetConfig) {
                    bytes = queryPluginTileSample(context, pluginPackageName, mapSource.id,
                            PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES, "base_map_source_tile_sample");
                } else {
                    bytes = queryPluginTileSample(context, pluginPackageName, mapSource.id,
                            PluginRepository.Capability.PROVIDE_OVERLAY_MAP_SOURCES, "overlay_map_source_tile_sample");
                }
                if (bytes != null) {
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }
        }
        return null;
    }

    // Reads a tile sample from the content provider of a plugin that declares the capability
    private static byte[] queryPluginTileSample(Context context, String pluginPackageName, long mapSourceId,
                                                PluginRepository.Capability capability, String path) {
        // Throws IllegalArgumentException for a package outside the plugin namespace before any
        // query. Returns null when the plugin lacks the capability, the cursor is empty, or the
        // query fails.
        PluginRepository pluginRepository = PluginRepository.getInstance(context);
        if (!pluginPackageName.startsWith("com.at.prironor.plugin.")) {
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
        }
        byte[] bytes = null;
        if (pluginRepository.getCapabilities(pluginPackageName).contains(capability)) {
            // The map source id is passed as the only selection argument with a null selection,
            // and the blob is read from the tile_sample column of the first row.
            try (Cursor cursor = PluginRepository.ctx.getContentResolver()
                    .query(Uri.parse("content://" + pluginPackageName + "/" + path), null,
                            null, new String[]{String.valueOf(mapSourceId)}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    bytes = cursor.getBlob(cursor.getColumnIndex("tile_sample"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    // Runs a min/max query on the tiles of a zoom level, null when no row comes back
    private static Integer queryTileBound(MbTilesDatabase database, String sql, String column, int zoom) {
        // zoom is passed as a string selection argument to fill the single placeholder in sql; the
        // cursor is closed by try-with-resources.
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{"" + zoom})) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(column));
            }
        }
        return null;
    }

    /**
     * Gives the workspace sample path for a layer, using the same base and overlay subfolders that
     * downloadMapTileSample reads, or null for layers of any other type.
     */
    @Nullable
    public static File getMapSourceFile(Context context, MapLayerBase mapSource) {
        File sampleFile = null;
        if(mapSource instanceof TileSetConfig) {
            sampleFile = new File(WorkspaceFiles.tileSamplesDirectory(context), "base-map-sources/" + mapSource.id + ".png");
        } else if(mapSource instanceof ZIndexedTileSet) {
            sampleFile = new File(WorkspaceFiles.tileSamplesDirectory(context), "overlay-map-sources/" + mapSource.id + ".png");
        } else {
            return null;
        }
        return sampleFile;
    }

    /**
     * Prefers the provider's display name. When the query gives no row it falls back to the URI's
     * last path segment, and then to an empty string. A cursor row without the column gives null.
     */
    public static String getDisplayName(Context context, Uri fileUri) {
        Cursor cursor = context.getContentResolver()
                .query(fileUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        String name;
        if(cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if(index >= 0) {
                name = cursor.getString(index);
            } else {
                name = null;
            }
            cursor.close();
        } else {
            name = fileUri.getLastPathSegment();
            if(name == null) {
                name = "";
            }
        }
        return name;
    }

    /**
     * Picks a label for a share target. Four custom actions get app strings; the trek action uses
     * the plugin's menu item only when it is a two-element array of a String label and byte[]
     * data. Any other intent gets the app label of its package. Returns null with no package or
     * when a lookup fails.
     */
    public static String getShareTargetLabel(Context context, Intent intent) {
        if(intent.getPackage() != null){
            String packageName = intent.getPackage();

            if(intent.getAction() != null && intent.getAction().equals("com.at.prironor.SAF_SAVE_AS")) {
                return context.getString(R.string.common_save_as);
            } else if(intent.getAction() != null && intent.getAction().equals("com.at.prironor.PUBLISH_TO_PRIRONOR")) {
                return context.getString(R.string.common_publish_to_prironor);
            } else if(intent.getAction() != null && intent.getAction().equals("com.at.prironor.PUBLISH_TO_IGN_RANDO")) {
                return context.getString(R.string.common_publish_to_ign_rando);
            } else if(intent.getAction() != null && intent.getAction().equals("com.at.prironor.SHARE_TREK")) {
                Object[] pickTrekMenuItem = PluginRepository.getInstance(context)
                        .getPickTrekMenuItem(packageName);
                if(pickTrekMenuItem != null && pickTrekMenuItem.length == 2
                        && pickTrekMenuItem[0] instanceof String
                        && pickTrekMenuItem[1] instanceof byte[]) {
                    return (String) pickTrekMenuItem[0];
                }
                return null;
            } else {
                try {
                    PackageManager packageManager =
                            context.getPackageManager();
                    ApplicationInfo appInfo =
                            packageManager.getApplicationInfo(packageName, 0);
                    String appName = appInfo.loadLabel(packageManager).toString();
                    // Only for one maps package, URIs that start with the street view or
                    // navigation scheme get a suffix, so that both targets of the same app can be
                    // told apart.
                    if (intent.getData() != null) {
                        String uriStr = intent.getData().toString();
                        if (packageName.equals("com.google.android.apps.maps") && uriStr.startsWith("google.streetview")) {
                            appName += " (" + context.getString(R.string.main_activity_share_gps_position_dialog_google_street_view_app_name) + ")";
                        }
                        if (packageName.equals("com.google.android.apps.maps") && uriStr.startsWith("google.navigation")) {
                            appName += " (" + context.getString(R.string.main_activity_share_gps_position_dialog_google_navigation_app_name) + ")";
                        }
                    }
                    return appName;
                } catch (PackageManager.NameNotFoundException | NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds one explicit SEND intent per activity that accepts a file of mimeType, sorted by app
     * name. The file goes out as a FileProvider URI and its absolute path goes in an extra.
     */
    public static ArrayList<Intent> getShareFileIntents(Context context,
                                                        File file, String mimeType) {
        ArrayList<Intent> targetedShareIntents = new ArrayList<>();
        String priroNorFileProviderAuthority = context.getApplicationContext().getPackageName() + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(context, priroNorFileProviderAuthority, file);
        if (uri == null) {
            throw new RuntimeException("Utils.getShareFileApps needs a file under "
                    + "treks or temp folder");
        }

        Intent testIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setType(mimeType);
        boolean bluetoothSharingAvaiable = false;
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(testIntent, 0);
        // Checks whether the system Bluetooth sender is already among the matches, so that it is
        // not added twice below.
        for (ResolveInfo resolveInfo : resInfos) {
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (packageName.equals("com.android.bluetooth")) {
                bluetoothSharingAvaiable = true;
                break;
            }
        }

        if (!bluetoothSharingAvaiable) {
            // manually add bluetooth sharing
            Intent tempIntent = new Intent(Intent.ACTION_SEND);
            tempIntent.setPackage("com.android.bluetooth");
            // The Bluetooth activity is resolved with a wildcard type, so it is added even when it
            // did not match mimeType.
            tempIntent.setType("*/*");

            ResolveInfo resInfo = context.getPackageManager().resolveActivity(tempIntent,
                    0);
            if (resInfo != null) {
                resInfos.add(resInfo);
            }
        }

        for (int i = 0; i < resInfos.size(); i++) {
            ResolveInfo ri = resInfos.get(i);

            String appName = ri.loadLabel(context.getPackageManager()).toString();

            ActivityInfo activity = ri.activityInfo;
            String name = activity.name;
            String packageName = ri.activityInfo.applicationInfo.packageName;
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Setting both class and package makes each intent go straight to one activity rather
            // than opening another chooser.
            shareIntent.setClassName(packageName, name);
            shareIntent.setPackage(packageName);

            shareIntent.setType(mimeType);

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra("EXTRA_INTENT_SHARE_TREK_FILE_PATH", file.getAbsolutePath());
            targetedShareIntents.add(shareIntent);
        }

        // AppNameComparator orders the targets; the label stored by addResolvedIntents is not set
        // here, so the comparator works from these intents as built.
        Collections.sort(targetedShareIntents, AppNameComparator.INSTANCE);
        return targetedShareIntents;
    }

    // calculate speed
    public static Double calculateSpeed(GeoPoint startPoint, GeoPoint endPoint) {
        // The result is in km/h. It is null when endPoint is null, when no time passed, or when
        // both points are at the same place. startPoint must not be null.
        if (endPoint == null)
            return null;
        // The millisecond gap is divided by 1000.0, so fractions of a second are kept. Only a zero
        // gap gives a null speed. Example: 600,000 ms
        // is 600 s, or 0.1667 h, and 1,500 m over that is 9 km/h.
        double timeHours = (endPoint.timeStamp.getTime() - startPoint.timeStamp.getTime()) / 1000.0;
        if(timeHours == 0) {
            return null;
        } else {
            timeHours /= 3600.0;
        }
        // Distance in meters from the haversine helper; identical coordinates give 0, which
        // returns null before any division.
        double distance = AppUtils.haversineDistance(startPoint.latLng, endPoint.latLng);
        if(distance == 0) {
            return null;
        } else {
            // Meters divided by 1000 give km, and km over hours gives km/h. abs keeps the result
            // positive when endPoint's time stamp comes before startPoint's.
            double speed = Math.abs((distance / 1000.0) / timeHours);
            return speed;
        }
    }

    /**
     * Returns a MIME type for an extension, or null. The lookup key is the whole lowercased
     * argument, with nothing split off at a dot, so GPX becomes gpx. Three track formats unknown
     * to the system map get fixed types, and an empty result becomes null.
     */
    public static String getMimeType(String url) {
        String type = null;
        if(url != null) {
            String extension = url.toLowerCase();
            type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
            if(type == null) {
                // These cases run only when the system map has no entry, so a platform mapping for
                // any of these extensions takes precedence over the fixed strings.
                switch (extension) {
                    case "gpx":
                        type = "application/gpx+xml";
                        break;
                    case "kml":
                        type = "application/vnd.google-earth.kml+xml";
                        break;
                    case "kmz":
                        type = "application/vnd.google-earth.kmz";
                        break;
                }
            }
            if(type == null || type.isEmpty()) {
                type = null;
            }
        }
        return type;
    }
}
