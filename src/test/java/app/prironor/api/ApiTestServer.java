/*
 * Gathers the set-up that API tests share: start wires the app to a local replacement server,
 * installGallery and pickPhoto act as a gallery app around the photo chooser, and waitUntil drives
 * the main looper until background work has shown its result. start has to run before any request
 * that should reach the server; installGallery comes before the chooser is opened so the pick
 * intent resolves, and pickPhoto after it.
 */
package app.prironor.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * Test side of the replacement servers: starts them, points the app's API_BASE_URL and
 * IGN_RANDO_BASE_URL settings at them, and lets the host JDK's HttpURLConnection send PATCH as
 * Android's does (its method table lacks PATCH; needs --add-opens java.base/java.net). FileProvider
 * keeps the folders of the first test's app in a static cache: each Robolectric test has its own,
 * so it is emptied.
 */
public final class ApiTestServer {
    private ApiTestServer() {
    }

    public static ReplacementServer start(Context context) {
        try {
            // Reads the JDK's static table of accepted request method names; the array is changed
            // in place, so the change lasts for the rest of the JVM.
            Field field = HttpURLConnection.class.getDeclaredField("methods");
            field.setAccessible(true);
            String[] methods = (String[]) field.get(null);
            // Replaces TRACE with PATCH; after the first call TRACE is gone, indexOf gives -1, and
            // later calls leave the table alone.
            int trace = Arrays.asList(methods).indexOf("TRACE");
            if (trace >= 0) {
                methods[trace] = "PATCH";
            }
            // Each test has its own application, so FileProvider must build its paths again rather
            // than reuse those of the first test.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access stops the set-up at once.
            throw new IllegalStateException(e);
        }
        ReplacementServer server = ReplacementServer.start();
        // commit rather than apply writes both URLs before returning, so they are in place for the
        // next request.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("API_BASE_URL", server.baseUrl())
                .putString("IGN_RANDO_BASE_URL", server.baseUrl()).commit();
        return server;
    }

    /** Answers the photo chooser the activity just started as a gallery app would, with a small PNG. */
    public static void pickPhoto(Activity activity) throws IOException {
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        ShadowActivity shadow = shadowOf(activity);
        // Takes the latest activity started for a result and delivers RESULT_OK with the picked
        // file's URI to it, so this must run after the activity has opened the chooser.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Makes a gallery app answer the photo chooser's pick intent. */
    public static void installGallery(Context context) throws ReflectiveOperationException {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.gallery";
        gallery.activityInfo.name = "org.gallery.Pick";
        gallery.nonLocalizedLabel = "Gallery";
        // Registers the resolve info for a pick of any image type, so a query for that intent
        // finds one gallery activity.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    /** Runs the main looper (posted and delayed work) until the condition holds, while the app's threads work. */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten seconds of wall-clock time before giving up.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper's clock by 50 ms, running what falls due, then sleeps 20 ms
            // so the app's other threads get real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted during the final step, after the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
