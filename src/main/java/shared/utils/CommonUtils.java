/*
 * Static helpers shared across the app: locale, resource and unit conversions, system-service
 * checks, link spans and notifications, marker HTML parsing and building, size and duration
 * formatting, small network and stream reads, bitmap composition, WorkManager enum mapping, tile
 * and mercator math, and map-source visibility. The class keeps no state of its own. The
 * map-source methods read per-package visibility sets and the selected base map from
 * AppPreferences. They load sources from MapDatabase for the application's own package, or from a
 * plugin's content provider for other packages, and then set each source's displayed flag through
 * the mark* helpers. parseMarkerDescription reads back the two-div layout that buildMarkerHtml
 * writes, and workStateToInt and toWorkState map the same six states to 0..5 in opposite
 * directions.
 */
package shared.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.at.prironor.commons.R;
import com.at.prironor.commons.activity.ServerMessageActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ContentUriTriggers;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import app.enums.EnumLookups;
import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Evaluator;

import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.ZIndexedTileSet;
import app.ui.span.LinkSpan;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonUtils {
    /**
     * Read at each call, so a locale change while the app runs shows up here; the result is the
     * bare language code, for example "fr", without country.
     */
    public static String currentLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * The condition is strictly greater than LOLLIPOP, so API 21 itself takes the deprecated
     * Resources.getDrawable path, which does not apply the context theme; newer versions use the
     * themed Context.getDrawable.
     */
    public static Drawable getDrawableCompat(Context ctx, int drawableId){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ?
                ctx.getDrawable(drawableId) : ctx.getResources().getDrawable(drawableId);
    }

    /**
     * Context.getColor exists only from API 23; earlier versions use the deprecated
     * Resources.getColor, which ignores the theme.
     */
    public static int getColorCompat(Context ctx, int colorId){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                ctx.getColor(colorId) : ctx.getResources().getColor(colorId);
    }

    /**
     * The product is truncated toward zero, not rounded: 10 dp at density 1.5 gives 15 px, but 3
     * dp gives 4.5 and becomes 4.
     */
    public static int dpToPx(Context ctx, int dp){
        return (int) (ctx.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Also truncates, so a round trip can lose a unit: 5 px at density 2 gives 2.5, stored as 2
     * dp, which converts back to 4 px.
     */
    public static int pxToDp(Context ctx, int px){
        return (int) ((float)px / ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * True for hdpi (240 dpi) and every denser bucket; mdpi and ldpi screens return false.
     */
    public static boolean isHighDensity(Context ctx){
        return ctx.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Battery optimization whitelisting exists only from API 23, so older devices are reported as
     * already ignoring it.
     */
    public static boolean isIgnoringBatteryOptimizations(Context ctx){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE))
                    .isIgnoringBatteryOptimizations(ctx.getPackageName());
        }
        return true;
    }

    public static boolean isPowerSaveMode(Context ctx){
        return ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable; a network that exists but is still connecting also returns false.
     */
    public static boolean isNetworkAvailable(Context ctx){
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Makes the first occurrence of {@code text} inside the text view clickable.
     */
    public static void highlightLinkText(TextView textView, String text, LinkSpan.LinkClickListener linkListener) {
        final CharSequence tn = textView.getText();
        String input = tn.toString();
        LinkSpan style = new LinkSpan(textView, getColorCompat(textView.getContext(),
                                                                R.color.colorPrimary), linkListener);

        // Only the first, case-sensitive match is linked. When text is missing the method returns
        // before touching the view. An empty text matches at 0 and yields a zero-length span.
        int startIndexOfLink = input.indexOf(text);
        int endIndexOfLink = startIndexOfLink + text.length();
        if(startIndexOfLink == -1){
            return;
        }

        // Text that is already Spannable gets the span in place. Otherwise a SpannableString copy
        // is made and set back, because a plain String cannot hold spans. EXCLUSIVE_EXCLUSIVE
        // keeps text typed at either edge out of the link.
        if(tn instanceof Spannable) {
            ((Spannable) tn).setSpan(style, startIndexOfLink, endIndexOfLink,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            SpannableString ss = SpannableString.valueOf(tn);
            ss.setSpan(style, startIndexOfLink, endIndexOfLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        }

        // Spans only receive clicks when the view uses LinkMovementMethod; an existing instance is
        // left as is to avoid resetting it.
        MovementMethod m = textView.getMovementMethod();
        if ( !(m instanceof LinkMovementMethod) ) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void showServerMessageNotification(Context ctx, int notificationId, String title,
                                                     String message, String reasonTitle,
                                                     String reasonMessage, int type){
        // Creating a channel whose id already exists does not add a second channel, so calling
        // this method repeatedly is allowed.
        final String NOTIFICATION_CHANNEL = "server-message-notification-channel";

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null){

            // Channels exist only from API 26; on older versions the builder still takes the id
            // and ignores it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                // The user-visible name of the channel.
                String name = ctx.getString(R.string.server_message_notification_channel_name);
                // Low importance posts the notification without sound.
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL, name, importance);

                nm.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL);
            nb.setTicker(title); // status bar
            nb.setWhen(System.currentTimeMillis());

            // An index of 1 selects the alert icon; every other index gets the plain message icon.
            if(EnumLookups.toIndex(type) != 1){
                nb.setSmallIcon(R.drawable.ic_message_text_light);
            }else{
                nb.setSmallIcon(R.drawable.ic_message_alert_light);
            }

            nb.setContentTitle(title);
            nb.setContentText(message);
            // BigTextStyle lets the full message show when the notification is expanded, while
            // setContentText gives the one-line collapsed form.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            nb.setStyle(bigTextStyle);
            nb.setVibrate(null); // <- no vibrate

            // The reason title and message are what the opened activity receives, not the
            // notification title and text; the id travels only as an extra.
            Intent i = new Intent(ctx, ServerMessageActivity.class);
            i.putExtra("EXTRA_TITLE", reasonTitle);
            i.putExtra("EXTRA_MESSAGE", reasonMessage);
            i.putExtra("EXTRA_ID", notificationId);

            // addParentStack adds the activity's declared parents, so Back from the opened screen
            // leads to them instead of leaving the app. Request code 0 with FLAG_UPDATE_CURRENT
            // means every call shares one PendingIntent, and the latest extras replace earlier
            // ones. FLAG_IMMUTABLE keeps other apps from altering the intent.
            TaskStackBuilder tsb = TaskStackBuilder.create(ctx);
            tsb.addParentStack(ServerMessageActivity.class);
            tsb.addNextIntent(i);
            nb.setContentIntent(tsb.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // Posted under the fixed id 1, so each new server message replaces the one already
            // shown.
            nm.notify(1, nb.build());
        }

    }

    /**
     * Requests the permissions that are not granted yet.
     *
     * @return true if all permissions are already granted
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode){
        // Each permission is checked and logged, and the index of every one not yet granted is
        // kept so the request can hold just those.
        ArrayList<Integer> deniedIndexes = new ArrayList<>();
        for(int i = 0; i < permissions.length; i++){
            String permission = permissions[i];
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            Log.i("CommonUtils", permission + " granted: " + granted);
            if(!granted){
                deniedIndexes.add(i);
            }
        }

        // When everything is granted no dialog appears and the caller can go on at once.
        if(deniedIndexes.size() == 0){
            return true;
        }

        // The denied permissions keep their original order: for [A, B, C] with only B denied, the
        // request is [B]. The answer arrives later in the activity's onRequestPermissionsResult
        // with requestCode.
        String[] deniedPermissions = new String[deniedIndexes.size()];
        for(int i = 0; i < deniedIndexes.size(); i++){
            deniedPermissions[i] = permissions[deniedIndexes.get(i)];
        }
        ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
        return false;
    }

    /**
     * Splits marker HTML written by buildMarkerHtml into the description div's inner HTML and the
     * src of each img in the photos div. If either div is missing, the input string is returned
     * unchanged with an empty photo list, so plain descriptions pass straight through.
     */
    public static Pair<String, ArrayList<String>> parseMarkerDescription(String markerDescription){
        // - parse with jsoup
        // - return
        //  - description
        //  - an array of uri
        final String DIV_TAG_PHOTOS_SECTION = "prironor-marker-photos";
        final String DIV_TAG_DESCRIPTION_SECTION = "prironor-marker-description";

        ArrayList<String> photos = new ArrayList<>();
        // The wrapping div gives the fragment a single root in the parsed body, whatever top-level
        // nodes it holds.
        Document doc = Jsoup.parse("<div>" + markerDescription + "</div>");

        // Output without pretty printing
        Document.OutputSettings outputSettings = new Document.OutputSettings();
        // With pretty printing off, descriptionE.html() returns the inner HTML without added
        // newlines or indentation, so a parse-and-rebuild round trip does not grow the text.
        outputSettings.prettyPrint(false);
        Validate.notNull(outputSettings);
        doc.outputSettings(outputSettings);

        Element photosE = doc.getElementById(DIV_TAG_PHOTOS_SECTION);

        ArrayList<Element> photoElements = null;
        if(photosE != null){
            // Collect the img elements of the photos section
            Validate.notEmpty("img");
            String imgTag = "img".toLowerCase(Locale.ROOT);
            // Collects img elements in document order from the photos div and everything nested in
            // it.
            photoElements = Collector.collect(new Evaluator.Tag(imgTag), photosE);
        }

        Element descriptionE = doc.getElementById(DIV_TAG_DESCRIPTION_SECTION);

        // Photos are only taken when both sections exist, so a stray photos div alone leaves the
        // description untouched.
        if(photosE != null && descriptionE != null){
            if(photoElements != null && !photoElements.isEmpty()) {
                for (Element photoElement : photoElements) {
                    // jsoup returns an empty string for a missing attribute, so an img without src
                    // adds "" to the list.
                    photos.add(photoElement.attr("src").trim());
                }
            }
            // From here on the first element of the pair is HTML, not plain text, and may still
            // contain markup.
            markerDescription = descriptionE.html();
        }
        return new Pair<>(markerDescription, photos);
    }

    /**
     * Writes the photos div and then the description div that parseMarkerDescription looks up by
     * id. The uris and description are appended verbatim, so a uri must not contain a single
     * quote, which would end the src attribute.
     */
    public static String buildMarkerHtml(String description, ArrayList<String> photos){
        // Html part
        StringBuilder htmlContent = new StringBuilder();
        // Write all html tags ...
        htmlContent.append("<div id='prironor-marker-photos'>");
        for(String photoUri : photos) {
            // Each photo is written with a fixed 80 by 45 px size.
            htmlContent.append("<img src='").append(photoUri).append("' width='80px' height='45px' />");
        }
        htmlContent.append("</div>").append("<div id='prironor-marker-description'>")
                .append(description).append("</div>");
        return htmlContent.toString();
    }

    /**
     * Returns a tile count, not bytes, treating the rectangle as given at mtMinZoom. Each deeper
     * level has four times as many tiles. For a 3 by 2 rectangle from zoom 10 to 12, n = 1 + 4 +
     * 16 = 21 and the result is 126. When mtMaxZoom is below mtMinZoom the result is 0.
     */
    public static long estimateDownloadSize(Point tileMin, Point tileMax, int mtMinZoom, int mtMaxZoom){

        int dx = tileMax.x - tileMin.x + 1;
        int dy = tileMax.y - tileMin.y + 1;

        long n = 0;
        for(int i = mtMinZoom; i<= mtMaxZoom; i++){
            n = (long) (Math.pow(4, i - mtMinZoom) + n);
        }

        return n * (dx * dy);
    }

    /**
     * connect() sends the request and getResponseCode returns its status, for example 200 or 404;
     * an unreachable host throws IOException instead.
     */
    public static int getHttpResponseCode(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.connect();
        return connection.getResponseCode();
    }

    // Size in bytes
    public static String formatFileSize(long sb){
        // Decimal units with strict comparisons: exactly 1000 bytes stays "1000 B", while 1500
        // gives "1.50 kB". Only a default locale equal to Locale.FRANCE, with country FR, switches
        // to the octet abbreviations; fr_CA still gets the English ones.
        if(sb > 1000000000000L){ // 1 000 000 000 000
            return (formatDecimal((double)sb / 1e12, 2)) + (Locale.getDefault().equals(Locale.FRANCE) ? " To" : " TB");
        }else if(sb > 1000000000L){ // 1 000 000 000
            return (formatDecimal((double)sb / 1e9, 2)) + (Locale.getDefault().equals(Locale.FRANCE) ? " Go" : " GB");
        }else if(sb > 1000000L){ // 1 000 000
            return (formatDecimal((double)sb / 1e6, 2)) + (Locale.getDefault().equals(Locale.FRANCE) ? " Mo" : " MB");
        }else if(sb > 1000L){ // 1000
            return (formatDecimal((double)sb / 1e3, 2)) + (Locale.getDefault().equals(Locale.FRANCE) ? " Ko" : " kB");
        }
        // Byte counts up to 1000 are printed as plain integers with no decimals or grouping.
        return sb + (Locale.getDefault().equals(Locale.FRANCE) ? " o" : " B");
    }

    /** Formats with grouping, a '.' decimal separator and exactly {@code decimalCount} decimals. */
    public static String formatDecimal(double value, int decimalCount){
        // A negative count is clamped to zero decimals instead of reaching DecimalFormat.
        if(decimalCount < 0)
            decimalCount = 0;
        // The grouping separator comes from the default locale, but the decimal separator is
        // always '.'.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        // The pattern turns on groups of three. Minimum integer digits are reset to 1 so that 5
        // prints as "5.00", not "0,005.00". HALF_UP rounds 0.125 to "0.13". In an English locale,
        // 1234.5 with 2 decimals gives "1,234.50".
        DecimalFormat decim = new DecimalFormat("0,000.0", otherSymbols);
        decim.setRoundingMode(RoundingMode.HALF_UP);
        decim.setGroupingUsed(true);
        decim.setMinimumFractionDigits(decimalCount);
        decim.setMaximumFractionDigits(decimalCount);
        decim.setMinimumIntegerDigits(1);
        return decim.format(value);
    }

    /**
     * @param displayMode 1 for "hh:mm[:ss]", otherwise a text with unit abbreviations
     */
    public static String formatDuration(Context ctx, double seconds, boolean showSeconds, int displayMode){

        // Zero bypasses the unit resources: the text form uses the literal "0 s" or "0 min".
        if(seconds == 0.0){
            return (displayMode == 1 ? (showSeconds ? "00:00:00" : "00:00") : (showSeconds ? "0 s" : "0 min"));
        }

        // Each part is floored from what the larger units leave over: 90061.5 s gives 1 day, 1
        // hour, 1 minute and 1 second, and the fraction is dropped.
        int days = (int) Math.floor(seconds / 86400d),
                hours = (int) Math.floor((seconds - days * 86400) / 3600d),
                mins = (int) Math.floor((seconds - days * 86400 - hours * 3600d) / 60d),
                secs = (int) Math.floor((seconds - days * 86400 - hours * 3600d - mins * 60d));

        // The clock form leaves out days, so hours never pass 23: 90061 s prints as "01:01:01",
        // the same as 3661 s.
        if(displayMode == 1){
            return ((hours < 10 ? "0" + hours : hours) + ":") +
                    ((mins < 10 ? "0" + mins : mins) + (showSeconds ? ":" : "")) +
                    (showSeconds ? (secs < 10 ? ("0" + secs) : ("" + secs)) : "");
        }else{
            String daysStr = ctx.getString(R.string.common_unit_abbreviation_day),
                    hoursStr = ctx.getString(R.string.common_unit_abbreviation_hour),
                    minsStr = ctx.getString(R.string.common_unit_abbreviation_minute),
                    secStr = ctx.getString(R.string.common_unit_abbreviation_second);

            // Zero parts are skipped and the rest are joined by single spaces, so 3660 s gives
            // "1", the hour abbreviation, "1", and the minute abbreviation.
            String s = "";
            s += (days > 0 ? (days + " " + daysStr) : "");
            s += (hours > 0 ? (s.isEmpty() ? "" : " ") + hours + " " + hoursStr : "");
            s += (mins > 0 ? (s.isEmpty() ? "" : " ") + mins + " " + minsStr : "");
            s += (showSeconds && secs > 0 ? (s.isEmpty() ? "" : " ") + secs + " " + secStr : "");
            // not zero admit
            return s.isEmpty() ? "0 " + minsStr : s;
        }
    }

    /**
     * The whole body is read as UTF-8 into memory before parsing. A body that is not a JSON array
     * throws JSONException. The stream is closed by try-with-resources either way.
     */
    public static JSONArray fetchJsonArray(String url) throws IOException, JSONException {
        try (InputStream is = new URL(url).openStream()) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));

            StringBuilder sb = new StringBuilder();
            int cp;
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
            return new JSONArray(sb.toString());
        }
    }

    /**
     * Copies in 16 KB chunks until end of stream. The caller's stream is not closed here, so the
     * caller still owns it.
     */
    public static byte[] readStreamToBytes(final InputStream f) throws IOException {
        ByteArrayOutputStream ous = null;
        try {
            final byte[] buffer = new byte[1024 * 16];//16KB...
            ous = new ByteArrayOutputStream();
            int read = 0;
            while ((read = f.read(buffer)) > 0) {
                ous.write(buffer, 0, read);
            }
            return ous.toByteArray();
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BitmapFactory returns null, not an exception, when the asset is not a decodable image; a
     * missing asset throws IOException from open.
     */
    public static Bitmap loadAssetBitmap(Context ctx, String assetName) throws IOException {
        try (InputStream is = ctx.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(is);
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap object, so changes to the result show up in the
     * drawable too. Other drawables are drawn at their intrinsic size. Drawables without one
     * report -1, and createBitmap then throws IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, which stay changed for anyone else drawing
        // it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws up to four tiles in a 2x2 grid.
     *
     * @return the compressed image, or null if all tiles are null
     */
    public static byte[] combineBitmaps(final byte[][] tiles, Bitmap.CompressFormat format){
        // The scan stops at the first non-null tile; only an array of all nulls, or an empty
        // array, returns null.
        boolean allNull = true;

        for(byte[] t : tiles){
            if(t != null){
                allNull = false;
                break;
            }
        }

        // If all tiles are null or doesn't exist
        // Don't process further and return null
        if(allNull){
            return null;
        }

        // The output is always 512 by 512, two tiles of 256 px on each side.
        final int scale = 2;
        final int tileSize = 256;

        Bitmap bmpAll = Bitmap.createBitmap( scale * tileSize, scale * tileSize, Bitmap.Config.ARGB_8888);
        int actualWidth,actualHeight;
        Canvas canvas = new Canvas(bmpAll);
        Paint paint = new Paint();
        Bitmap b;

        // Index i goes to column i%2 and row i/2: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right. Offsets use each tile's own size, and indexes past 3 land outside the
        // canvas and are clipped.
        for(int i=0; i<tiles.length; i++){

            if(tiles[i] == null){
                // Fill with a transparent one
                b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            }else{
                // A non-null tile must hold decodable image data; otherwise decodeByteArray
                // returns null and the getWidth call below throws NullPointerException.
                b = BitmapFactory.decodeByteArray(tiles[i],0, tiles[i].length);
            }

            actualWidth = b.getWidth();
            actualHeight = b.getHeight();
            canvas.drawBitmap(b, i%scale * actualWidth, i/scale * actualHeight, paint);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 matters only for lossy formats; PNG ignores it.
        bmpAll.compress(format, 100, baos);
        return baos.toByteArray();
    }

    /**
     * toHexString gives lowercase unsigned digits without leading zeros, so they are padded to 8:
     * 0xFF00FF becomes "00ff00ff", while a negative int already has 8 digits.
     */
    public static String intToHex8(final int num){
        final String hexString = Integer.toHexString(num);

        StringBuilder sb = new StringBuilder(hexString);
        while (sb.length() < 8) {
            sb.insert(0, "0"); // pad with leading zero if needed
        }
        final String rgbString  = sb.toString();
        return rgbString;
    }

    /**
     * Keeps the last six digits and drops the first byte: 0x80FF0000 gives "ff0000".
     */
    public static String intToHex6(final int num){
        final String rgba = intToHex8(num);
        return rgba.substring(2, 8);
    }

    /**
     * Reads with the platform default charset and ends every line with "\n", including the last
     * one, whatever line endings the file had.
     */
    public static String readFile(final File f) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(f));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }

    /**
     * These codes must stay in step with toWorkState so that stored ints map back to the same
     * state; any state not listed throws.
     */
    public static int workStateToInt(WorkInfo.State workState){
        switch (workState) {
            case ENQUEUED:
                return 0;
            case RUNNING:
                return 1;
            case SUCCEEDED:
                return 2;
            case FAILED:
                return 3;
            case BLOCKED:
                return 4;
            case CANCELLED:
                return 5;
            default:
                throw new IllegalArgumentException("Could not convert " + workState + " to int");
        }
    }

    /**
     * Inverse of workStateToInt; any value outside 0..5 throws IllegalArgumentException.
     */
    public static WorkInfo.State toWorkState(int value) throws IllegalArgumentException {
        switch (value) {
            case 0:
                return WorkInfo.State.ENQUEUED;
            case 1:
                return WorkInfo.State.RUNNING;
            case 2:
                return WorkInfo.State.SUCCEEDED;
            case 3:
                return WorkInfo.State.FAILED;
            case 4:
                return WorkInfo.State.BLOCKED;
            case 5:
                return WorkInfo.State.CANCELLED;
            default:
                throw new IllegalArgumentException("Could not convert " + value + " to State");

        }
    }

    /**
     * Codes 0 to 4 map in the order listed; 5 and above or negatives throw.
     */
    public static NetworkType toNetworkType(int value) throws IllegalArgumentException {
        switch (value){
            case 0:
                return NetworkType.NOT_REQUIRED;
            case 1:
                return NetworkType.CONNECTED;
            case 2:
                return NetworkType.UNMETERED;
            case 3:
                return NetworkType.NOT_ROAMING;
            case 4:
                return NetworkType.METERED;
            default:
                throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
        }
    }

    /**
     * 0 means exponential and 1 linear; any other value throws.
     */
    public static BackoffPolicy toBackoffPolicy(int value) throws IllegalArgumentException {
        switch (value){
            case 0:
                return BackoffPolicy.EXPONENTIAL;
            case 1:
                return BackoffPolicy.LINEAR;
            default:
                throw new IllegalArgumentException("Could not convert " + value + " to BackoffPolicy");
        }
    }

    /**
     * Runs the runnable once, just before the view's next draw, when its size is known. A null
     * view runs it at once on the calling thread.
     */
    public static void runAfterPreDraw(final View viewToBeDrawn, final Runnable runnable) {
        if (viewToBeDrawn == null) {
            runnable.run();
            return;
        }
        final ViewTreeObserver vto = viewToBeDrawn.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            // Guards against running twice if onPreDraw is called again before the removal takes
            // effect.
            private boolean fired = false;

            @Override
            public boolean onPreDraw() {
                // The observer is fetched again because the one captured at registration can
                // become dead when the view is attached; removing through a dead observer throws
                // IllegalStateException.
                final ViewTreeObserver obs = viewToBeDrawn.getViewTreeObserver();
                obs.removeOnPreDrawListener(this);
                if (!fired) {
                    runnable.run();
                }
                fired = true;
                // Returning true lets the current frame draw instead of being cancelled.
                return true;
            }
        });

        // Requests a layout pass so a draw, and with it the listener, happens even if nothing else
        // would redraw the view.
        viewToBeDrawn.requestLayout();
    }

    /**
     * @param ctx Application or activity context
     * @param assetName
     * @return true if asset exists, else false
     */
    public static boolean assetExists(Context ctx, String assetName){
        // The stream is opened only to test for it and is closed at once; any IOException, not
        // only file-not-found, reports the asset as missing.
        AssetManager am = ctx.getResources().getAssets();
        try {
            InputStream is = am.open(assetName);
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Reads a count followed by (uri, triggerForDescendants) pairs
    public static ContentUriTriggers deserializeUris2(byte[] array){

        // A null array gives an empty set of triggers. The bytes must start with an
        // ObjectOutputStream header, then an int count, then a UTF string and a boolean for each
        // entry. A count of zero or below yields no entries. On a truncated stream the error is
        // printed and the entries read so far are returned.
        ContentUriTriggers data = new ContentUriTriggers();

        if(array == null){
            return data;
        }

        ObjectInputStream ois = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(array);

        try {
            ois = new ObjectInputStream(bis);
            int size = ois.readInt();
            while (size > 0){
                Uri u = Uri.parse(ois.readUTF());
                boolean triggerForDescendants = ois.readBoolean();
                data.add(u, triggerForDescendants);
                size--;
            }

        }
        catch (IOException i) {
            i.printStackTrace();
        }finally{
            if(ois != null){
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * SHOW_IMPLICIT marks the request as not directly asked for by the user, so the system may
     * decline it.
     */
    public static void showSoftKeyboard(Context ctx, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Without a focused view there is no window token to use, so nothing is hidden;
     * HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
     */
    public static void hideKeyboard(Activity context) {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both bounds are inclusive: randomInt(1, 6) gives 1 to 6. When max is below min the bound is
     * not positive and nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int min, int max){
        return min + new Random().nextInt(max - min + 1);
    }

    /**
     * @param lon tile x
     * @param z zoom level
     * @return the longitude of the tile's west edge
     */
    public static double tileToLongitude(int lon, int z){
        // Maps tile x onto -180..180: x = 0 gives -180, and at z = 1, x = 1 gives 0.
        double t = ((double)lon) / Math.pow(2, z);
        t *= 360.0;
        return t - 180.0;
    }

    /**
     * @param lat tile y
     * @param z zoom level
     * @return the latitude of the tile's north edge
     */
    public static double tileToLatitude(int lat, int z){
        // Inverse web mercator: y = 0 gives about 85.0511, the top edge of the tile grid, and y =
        // 2^(z-1) gives 0.
        double n = Math.PI - (2 * Math.PI * (double)lat) / Math.pow(2.0, (double)z);
        // atan(sinh(n)) converted to degrees
        return Math.atan((Math.exp(n) - Math.exp(-n)) * 0.5) * 57.29577951308232;
    }

    /**
     * Converts degrees to spherical mercator meters.
     *
     * @param degrees Longitude or latitude in degrees
     * @return The value in mercator meters
     */
    public static double degreesToMeters(double degrees) {
        // Scales linearly so that 180 degrees gives 20037508.34 and 90 gives half of that.
        return degrees * 20037508.342789244 / 180.0;
    }

    /**
     * Converts a latitude to a mercator y-coordinate.
     *
     * @param latitude Latitude value
     * @return The value in mercator meters
     */
    public static double latitudeToMercatorY(double latitude) {
        // Computes ln(tan(45 + lat/2)) in radians, turns it back into degrees and then into
        // meters: latitude 0 gives 0, and the value grows without bound toward ±90.
        return degreesToMeters(Math.log(Math.tan(((latitude + 90.0) * Math.PI) / 360.0)) / (Math.PI / 180.0));
    }

    /**
     * A null userT means the application's own package. The source is displayed only if that
     * package's visibility set holds its id; a package with no set gives false.
     */
    public static void markOfflineMapSource(Context ctx, MapSourceConfig mapSource, String userT) {

        // Final user target pkg
        if(userT == null) {
            userT = ctx.getApplicationContext().getPackageName();
        }

        long id = mapSource.id;

        HashMap<String, Set<Long>> offlineMapVisibility =
                (HashMap<String, Set<Long>>) AppPreferences.getOfflineMapVisibility(ctx);
        Set<Long> mapsToDisplay = offlineMapVisibility.get(userT);
        mapSource.displayed = mapsToDisplay != null && mapsToDisplay.contains(id);
    }

    public static void markSelectedBaseMap(Context ctx, TileSetConfig mapSource, String userT) {

        if(userT == null) {
            userT = ctx.getApplicationContext().getPackageName();
        }

        long id = mapSource.id;

        // True only when both the stored id and the stored package equal this source's id and
        // userT.
        Pair<Long, String> offlineMapPackageSource = AppPreferences.getBaseMapSource(ctx);
        mapSource.displayed = offlineMapPackageSource.equals(new Pair<>(id, userT));
    }

    public static void markSelectedBaseMaps(Context ctx, ArrayList<TileSetConfig> mapSources, String userT) {
        if(userT == null) {
            userT = ctx.getApplicationContext().getPackageName();
        }

        // Only the source whose id equals the stored one gets true, and only when userT is the
        // stored package; every other source is set to false, never left as it was.
        Pair<Long, String> offlineMapPackageSource = AppPreferences.getBaseMapSource(ctx);
        Long offlineMapSource = offlineMapPackageSource.first;
        String packageSource = offlineMapPackageSource.second;

        for(TileSetConfig mapSource : mapSources){
            mapSource.displayed = userT.equals(packageSource) && mapSource.id.equals(offlineMapSource);
        }
    }


    public static void markActiveBaseMaps(Context ctx, ArrayList<MapSourceConfig> mapSources, String userT) {

        if(userT == null) {
            userT = ctx.getApplicationContext().getPackageName();
        }

        HashMap<String, Set<Long>> offlineMapVisibility =
                (HashMap<String, Set<Long>>) AppPreferences.getOfflineMapVisibility(ctx);
        Set<Long> mapsToDisplay = offlineMapVisibility.get(userT);

        if(mapsToDisplay == null){
            mapsToDisplay = new HashSet<>();
        }

        for (MapSourceConfig mapSource : mapSources) {
            mapSource.displayed = mapsToDisplay.contains(mapSource.id);
        }
    }

    /**
     * Overlays read their own visibility map, separate from the offline base maps.
     */
    public static void markActiveOverlayMaps(Context ctx, ArrayList<ZIndexedTileSet> mapSources, String userT) {

        if(userT == null) {
            userT = ctx.getApplicationContext().getPackageName();
        }

        HashMap<String, Set<Long>> offlineMapVisibility =
                (HashMap<String, Set<Long>>) AppPreferences.getOverlayMapVisibility(ctx);
        Set<Long> mapsToDisplay = offlineMapVisibility.get(userT);

        if(mapsToDisplay == null){
            mapsToDisplay = new HashSet<>();
        }

        for(MapLayerBase mapSource : mapSources){
            mapSource.displayed = mapsToDisplay.contains(mapSource.id);
        }

    }

    /**
     * Sets the list view height to the sum of its item heights.
     *
     * @return false if the list view has no adapter
     */
    public static boolean setListViewHeightToContent(ListView listView){
        // Returns before touching layout params when there is no adapter.
        ListAdapter mListAdapter = listView.getAdapter();
        int mListAdapterCount, mListViewTotalHeight = 0;

        if(mListAdapter != null){
            mListAdapterCount = mListAdapter.getCount();
        }else{
            return false;
        }

        View cView;

        // Rows are measured no wider than the list so wrapped text gets its real height. The
        // height spec 0 is UNSPECIFIED. A list not yet laid out has width 0 and its rows are
        // measured at that width.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        for(int i = 0; i < mListAdapterCount; i++){
            // A null convertView makes the adapter build a fresh view for every row, so the cost
            // grows with the item count.
            cView = mListAdapter.getView(i, null, listView);

            cView.measure(measureSpec, 0);
            mListViewTotalHeight += cView.getMeasuredHeight();
        }

        // n rows have n - 1 dividers: three rows of 48 px with 2 px dividers give 148 px.
        mListViewTotalHeight = mListViewTotalHeight + (mListAdapterCount - 1) * listView.getDividerHeight();
        ViewGroup.LayoutParams par = listView.getLayoutParams();
        par.height = mListViewTotalHeight;
        listView.setLayoutParams(par);
        listView.requestLayout();
        return true;
    }

    /**
     * Tries the stored base map from the app's own database, then from an enabled plugin that
     * offers base map sources, and otherwise falls back to the app's first cached base map.
     */
    public static Pair<String, TileSetConfig> getSelectedBaseMap(Context context){
        Pair<Long, String> baseMapSource = AppPreferences.getBaseMapSource(context);
        Long mapId = baseMapSource.first;
        String pkg = baseMapSource.second;

        if(pkg.equals(context.getApplicationContext().getPackageName())) {
            TileSetConfig mapSource = MapDatabase.getInstance(context).getBaseMapSource(mapId);
            if (mapSource != null) {
                return new Pair<>(pkg, mapSource);
            }
        }else if(PluginRepository.getInstance(context).getCapabilities(pkg)
                        .contains(PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES) &&
                PluginRepository.getInstance(context).isEnabled(pkg)){
            // If plugin is available
            TileSetConfig ms = PluginRepository.getInstance(context).getBaseMapSource(mapId, pkg);
            if(ms != null){
                return new Pair<>(pkg, ms);
            }
        }

        // Fall back to the first base map of the application
        pkg = context.getApplicationContext().getPackageName();
        MapDatabase mapDatabase = MapDatabase.getInstance(context);
        markSelectedBaseMap(MapDatabase.appContext, mapDatabase.baseMapSourceCache.get(0), null);
        TileSetConfig tms = mapDatabase.baseMapSourceCache.get(0);
        return new Pair<>(pkg, tms);
    }

    /**
     * Visits each package with a non-empty visibility set. Own-package sources come from
     * OFFLINE_MAP_SOURCE ordered by z_index and position; plugin sources come from the plugin's
     * provider. Packages come in HashMap key order, which is not fixed, and each result pair
     * carries its package.
     */
    public static ArrayList<Pair<String, MapSourceConfig>> getEnabledBaseMaps(Context ctx){
        // Final results ArrayList
        ArrayList<Pair<String, MapSourceConfig>> result = new ArrayList<>();
        // Loading map visibility (HashMap<String, Set<Long>>)
        HashMap<String, Set<Long>> offlineMapVisibility =
                (HashMap<String, Set<Long>>) AppPreferences.getOfflineMapVisibility(ctx);
        // Package list
        Set<String> packageList = offlineMapVisibility.keySet();

        // for all packages
        for(String pkg : packageList){
            // Retrieving map source from each package visibility set
            Set<Long> mapsToDisplay = offlineMapVisibility.get(pkg);
            // Do we have some map to display for this package
            if(mapsToDisplay == null || mapsToDisplay.isEmpty()){
                continue;
            }
            // The application itself
            if(pkg.equals(ctx.getApplicationContext().getPackageName())){
                MapDatabase mapDatabase = MapDatabase.getInstance(ctx);
                // Do load map sources
                ArrayList<MapSourceConfig> mapSources = new ArrayList<>();
                // Builds a list such as "3, 7, 12"; the trailing ", " is cut off, and the
                // empty-set case was already skipped above.
                StringBuilder idList = new StringBuilder();
                for(Long id : mapsToDisplay){
                    idList.append(id);
                    idList.append(", ");
                }
                String ids = idList.toString();
                if(!mapsToDisplay.isEmpty()){
                    ids = ids.substring(0, ids.length() - 2);
                }
                SQLiteDatabase db = mapDatabase.getReadableDatabase();
                // The cursor is closed by try-with-resources. A query error is printed, and the
                // sources read before it are still returned.
                try (Cursor cursor = db.rawQuery("select * from OFFLINE_MAP_SOURCE where id_offline_map_source in ("
                        + ids + ") order by z_index, position", null)) {
                    if(cursor != null){
                        while(cursor.moveToNext()){
                            mapSources.add(mapDatabase.readOfflineMapSource(cursor));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set map display
                markActiveBaseMaps(MapDatabase.appContext, mapSources, null);
                // Filling the result
                for(MapSourceConfig mapSource : mapSources){
                    result.add(new Pair<>(pkg, mapSource));
                }
            }else{
                // If plugin is available
                if(PluginRepository.getInstance(ctx).getCapabilities(pkg)
                                .contains(PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES) &&
                        PluginRepository.getInstance(ctx).isEnabled(pkg)){
                    // A plugin package without the required prefix throws and ends the whole call,
                    // not just that package.
                    if(!pkg.startsWith("com.at.prironor.plugin.")){
                        throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
                    }
                    ArrayList<MapSourceConfig> mapSources = new ArrayList<>();
                    StringBuilder idList = new StringBuilder();
                    for(Long id : mapsToDisplay){
                        idList.append(id);
                        idList.append(", ");
                    }
                    String ids = idList.toString();
                    if(!mapsToDisplay.isEmpty()){
                        ids = ids.substring(0, ids.length() - 2);
                    }
                    // ContentResolver.query returns null when no provider answers, which leaves
                    // the list empty. Rows are parsed with the app's own reader, so the plugin's
                    // columns must match the app's table.
                    try (Cursor cursor = PluginRepository.ctx.getContentResolver()
                            .query(Uri.parse("content://" + pkg + "/offline_map_source"), null,
                                    "id_offline_map_source in (" + ids + ")", null, null)) {
                        if(cursor != null){
                            while(cursor.moveToNext()){
                                mapSources.add(MapDatabase.getInstance(PluginRepository.ctx)
                                        .readOfflineMapSource(cursor));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set map display
                    markActiveBaseMaps(PluginRepository.ctx, mapSources, pkg);
                    for(MapSourceConfig mapSource : mapSources){
                        result.add(new Pair<>(pkg, mapSource));
                    }
                }
            }
        }
        // Returning the result
        return result;
    }

    /**
     * Same walk as getEnabledBaseMaps for overlay sources, but the result is grouped by package. A
     * package whose sources all fail to load still maps to an empty list.
     */
    public static HashMap<String, ArrayList<ZIndexedTileSet>> getEnabledOverlayMaps(Context ctx){

        HashMap<String, ArrayList<ZIndexedTileSet>> result = new HashMap<>();

        HashMap<String, Set<Long>> overlayMapVisibility =
                (HashMap<String, Set<Long>>) AppPreferences.getOverlayMapVisibility(ctx);
        Set<String> packageList = overlayMapVisibility.keySet();

        // for all packages
        for(String pkg : packageList){

            Set<Long> mapsToDisplay = overlayMapVisibility.get(pkg);

            if(mapsToDisplay == null || mapsToDisplay.isEmpty()){
                continue;
            }

            // The application itself
            if(pkg.equals(ctx.getApplicationContext().getPackageName())){
                MapDatabase mapDatabase = MapDatabase.getInstance(ctx);
                ArrayList<ZIndexedTileSet> mapSources = new ArrayList<>();
                StringBuilder idList = new StringBuilder();
                for(Long id : mapsToDisplay){
                    // Negative ids are taken from the in-memory list instead of the database
                    if(id < 0L){
                        // Adds the cached object itself, not a copy, and adds it more than once if
                        // the cache holds several entries with that id.
                        for(ZIndexedTileSet cached : mapDatabase.overlayMapSourceCache){
                            if(cached.id.equals(id)){
                                mapSources.add(cached);
                            }
                        }
                        continue;
                    }
                    idList.append(id);
                    idList.append(", ");
                }
                String ids = idList.toString();
                // When every id was negative the list is empty; the length test avoids a substring
                // on "", and SQLite accepts the empty IN () and returns no rows.
                if(ids.length() > 1){
                    ids = ids.substring(0, ids.length() - 2);
                }
                SQLiteDatabase db = mapDatabase.getReadableDatabase();
                // Database rows come after the cached negative-id entries, and position orders the
                // database rows only.
                try (Cursor cursor = db.rawQuery("select * from OVERLAY_MAP_SOURCE where id_overlay_map_source IN ("
                        + ids + ") order by position", null)) {
                    if(cursor != null){
                        while(cursor.moveToNext()){
                            mapSources.add(mapDatabase.readOverlayMapSource(cursor));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Marked under the app's own package key, matching the set the ids came from.
                markActiveOverlayMaps(MapDatabase.appContext, mapSources, null);
                result.put(pkg, mapSources);
                // Plugin package
            }else{
                // If plugin is available
                if(PluginRepository.getInstance(ctx).getCapabilities(pkg)
                                .contains(PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES) &&
                        PluginRepository.getInstance(ctx).isEnabled(pkg)){
                    if(!pkg.startsWith("com.at.prironor.plugin.")){
                        throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
                    }
                    ArrayList<ZIndexedTileSet> mapSources = new ArrayList<>();
                    StringBuilder idList = new StringBuilder();
                    for(Long id : mapsToDisplay){
                        idList.append(id);
                        idList.append(", ");
                    }
                    String ids = idList.toString();
                    if(!mapsToDisplay.isEmpty()){
                        ids = ids.substring(0, ids.length() - 2);
                    }
                    try (Cursor cursor = PluginRepository.ctx.getContentResolver()
                            .query(Uri.parse("content://" + pkg + "/overlay_map_source"), null,
                                    "id_overlay_map_source in (" + ids + ")", null, null)) {
                        if(cursor != null){
                            while(cursor.moveToNext()){
                                mapSources.add(MapDatabase.getInstance(PluginRepository.ctx)
                                        .readOverlayMapSource(cursor));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    markActiveOverlayMaps(PluginRepository.ctx, mapSources, pkg);
                    result.put(pkg, mapSources);
                }
            }
        }

        return result;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, usually the main thread; otherwise it throws RuntimeException.
     */
    public static void postDelayed2(int delayMs, Runnable runnable){
        new Handler().postDelayed(runnable, delayMs);
    }

    // Highest N among the "photo_N.jpg" entries of the zip file, -1 if none
    public static int findHighestPhotoIndex(File image) throws IOException {
        FileInputStream fin = new FileInputStream(image);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fin));
        ZipEntry ze = null;
        int highestImageNumber = -1;

        while ((ze = zis.getNextEntry()) != null) {
            String filename = ze.getName();

            // Remove file scheme if found
            if(filename.startsWith("file://")){
                filename = filename.substring("file://".length());
            }

            File f = new File(filename);
            String name = f.getName();

            if(name.startsWith("photo_") && name.endsWith(".jpg")){
                // An empty or non-numeric N is printed and skipped. photo_-3.jpg parses to -3,
                // which never beats the starting value of -1.
                String numberStr = name.substring("photo_".length(), name.length() - 4/*".jpg".length()*/);
                Integer number = null;
                try{
                    number = Integer.parseInt(numberStr);
                }catch(NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                if(number != null && number > highestImageNumber){
                    highestImageNumber = number;
                }

            }
        }
        zis.close();
        fin.close();
        return highestImageNumber;
    }
}
