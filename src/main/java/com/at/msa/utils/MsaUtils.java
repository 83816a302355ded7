/*
 * Collects static map helpers: planar and great-circle distances, marker bitmaps drawn on a
 * Canvas, a window screenshot, conversion of colour strings between ARGB and KML byte order, and a
 * file copy. Most methods either forward to AppUtils, CommonUtils or WorkspaceFiles or are thin
 * aliases of one another, so changing the main helper changes every alias with it. No state is
 * kept, and every bitmap method returns a new ARGB_8888 bitmap and leaves its input untouched.
 */
package com.at.msa.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.FutureTask;

import app.map.tile.AppUtils;
import app.mapdb.WorkspaceFiles;
import shared.utils.CommonUtils;

/**
 * Map helpers: distances, colours in KML order, marker icons. Several names stand for one helper
 * (the callers were written against different spellings).
 */
public class MsaUtils {

    /** Colour of the default marker pin when no tint is given. */
    public static final int DEFAULT_MARKER_COLOR = 0xFFE53935;

    public static int dpToPx(Context ctx, int dp) {
        return CommonUtils.dpToPx(ctx, dp);
    }

    public static int getColor(Context ctx, int colorId) {
        return CommonUtils.getColorCompat(ctx, colorId);
    }

    /** Great-circle distance in metres. */
    public static double distanceBetween(LatLng a, LatLng b) {
        return AppUtils.haversineDistance(a, b);
    }

    public static double distance(LatLng a, LatLng b) {
        return distanceBetween(a, b);
    }

    public static double dist(LatLng a, LatLng b) {
        return distanceBetween(a, b);
    }

    /**
     * Returns the squared pixel distance, without taking a square root. It orders distances the
     * same way as the true distance, so it suits comparisons against a squared threshold.
     */
    public static double squaredDistance(Point a, Point b) {
        final double dx = a.x - b.x;
        final double dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** Distance in metres from p to the segment [a, b], on a local plane around p. */
    public static double distanceToSegment(LatLng p, LatLng a, LatLng b) {
        // metersPerDegree is about 111319 from the equatorial radius. Longitude spans are shrunk
        // by the cosine of p's latitude, an approximation that holds for short segments.
        final double metersPerDegree = 6378137 * Math.PI / 180;
        final double cos = Math.cos(Math.toRadians(p.latitude));
        final double ax = (a.longitude - p.longitude) * cos * metersPerDegree, ay = (a.latitude - p.latitude) * metersPerDegree;
        final double bx = (b.longitude - p.longitude) * cos * metersPerDegree, by = (b.latitude - p.latitude) * metersPerDegree;
        final double dx = bx - ax, dy = by - ay;
        final double len2 = dx * dx + dy * dy;
        // t is the point where the perpendicular from p meets the line through a and b, as a
        // fraction of the way from a; clamping it to [0, 1] keeps the nearest point on the
        // segment. When a equals b, len2 is 0 and t is 0, so the distance to a is returned.
        // Example: p (0,0), a (0,-1) and b (0,1) give ax -111319, dx 222639, t 0.5 and distance 0.
        double t = len2 == 0 ? 0 : -(ax * dx + ay * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    /** Multiplies the bitmap's colours by the colour's RGB; the bitmap's alpha stays. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The filter colour is forced opaque. With MULTIPLY the result alpha is the filter alpha
        // times the bitmap alpha, so a full filter alpha keeps the bitmap's own alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color | 0xFF000000, PorterDuff.Mode.MULTIPLY));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap tint(Bitmap bitmap, int color) {
        return tintBitmap(bitmap, color);
    }

    /** A pin 24 dp wide times scale, in the given colour (red when null). */
    public static Bitmap defaultMarkerIcon(Context context, Double scale, Integer color) {
        // Example: density 2 and scale 1.5 give a width of 72 px and a height of 108 px. max(1,
        // ...) keeps both sizes at least 1, because createBitmap rejects a zero size.
        final float width = 24 * context.getResources().getDisplayMetrics().density * (scale == null ? 1 : scale.floatValue());
        final int w = Math.max(1, (int) width), h = Math.max(1, (int) (width * 1.5f));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color == null ? DEFAULT_MARKER_COLOR : color);
        // The circle of radius r fills the top w by w square. The triangle from (0.3r, 1.6r) down
        // to the bottom centre and back up to (1.7r, 1.6r) forms the tip, and the white dot of
        // radius r/3 is drawn last, over the centre.
        final float r = w / 2f;
        Path path = new Path();
        path.addCircle(r, r, r, Path.Direction.CW);
        path.moveTo(r * 0.3f, r * 1.6f);
        path.lineTo(r, h);
        path.lineTo(r * 1.7f, r * 1.6f);
        path.close();
        canvas.drawPath(path, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r / 3, paint);
        return bitmap;
    }

    public static Bitmap createDefaultIcon(Context context, Double scale, Integer color) {
        return defaultMarkerIcon(context, scale, color);
    }

    public static Bitmap createMarkerBitmap(Context context, Double scale, Integer color) {
        return defaultMarkerIcon(context, scale, color);
    }

    /** Icon of the "point of interest" marker (a tapped place on the map). */
    public static Bitmap getPointOfInterestIcon(Context context) {
        return defaultMarkerIcon(context, 1.5, null);
    }

    public static Bitmap drawableToBitmapMarker(Context context) {
        return getPointOfInterestIcon(context);
    }

    /**
     * Picture of the activity's window as it is drawn now; null before the first layout. Views are
     * drawn on the UI thread only, so a caller on another thread waits for it.
     */
    public static Bitmap captureBitmap(Activity activity) {
        // Off the main thread, the same method is queued on the UI thread and this thread blocks
        // on get until it has run. The nested call finds the main looper and takes the direct
        // branch below. Failures and interrupts come back wrapped in IllegalStateException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FutureTask<Bitmap> capture = new FutureTask<>(() -> captureBitmap(activity));
            activity.runOnUiThread(capture);
            try {
                return capture.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        View view = activity.getWindow().getDecorView();
        // A width or height of 0 means the window has not been laid out yet, and createBitmap
        // would reject that size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** ARGB colour to KML's "aabbggrr". */
    public static String toKmlColor(int color) {
        final String argb = CommonUtils.intToHex8(color);
        // Keeps alpha and swaps the red and blue bytes: 0x80123456 gives "80123456" and then
        // "80563412".
        return argb.substring(0, 2) + argb.substring(6, 8) + argb.substring(4, 6) + argb.substring(2, 4);
    }

    /** KML's "aabbggrr" (or "bbggrr") to "aarrggbb" (or "rrggbb") for Color.parseColor. */
    public static String convertColor(String kmlColor) {
        // Reverses the byte order of toKmlColor: "80563412" becomes "80123456", and the six-digit
        // "563412" becomes "123456". A string of any other length is returned unchanged.
        if (kmlColor.length() == 8) {
            return kmlColor.substring(0, 2) + kmlColor.substring(6, 8) + kmlColor.substring(4, 6) + kmlColor.substring(2, 4);
        }
        if (kmlColor.length() == 6) {
            return kmlColor.substring(4, 6) + kmlColor.substring(2, 4) + kmlColor.substring(0, 2);
        }
        return kmlColor;
    }

    /** ARGB colour as "aarrggbb". */
    public static String colorToHex(int color) {
        return CommonUtils.intToHex8(color);
    }

    public static void copyFile(File source, File destination) throws IOException {
        WorkspaceFiles.copyStream(new FileInputStream(source), new FileOutputStream(destination));
    }
}
