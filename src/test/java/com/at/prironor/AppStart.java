/*
 * Runs the app once for a person to look at, with no assertion. The preferences file is written
 * before RuntimeEnvironment.getApplication creates the application, which LazyApplication defers
 * until then, so the app reads the replacement server's URLs from its first moment. The intent
 * comes from system properties. Each in-package activity the launched one starts is launched in
 * turn, and the last one is described on standard output and drawn to a PNG.
 */
package com.at.prironor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.at.prironor.free.application.FreeApplication;
import server.ReplacementServer;

/**
 * The start (README), not a test: boots the app in Robolectric, its host, from the manifest, launches an
 * activity through the activity controller (create, start, resume, visible), prints what the screen shows
 * and saves a PNG of the window under target/.
 * <p>
 * Properties: start.activity (class name; default: the manifest's launcher), start.action, start.data (URI),
 * start.extras (key=value,... as strings; key:int=1, key:long=1, key:boolean=true for other types),
 * start.onboarded=true (the onboarding's answers are stored: the map screen comes up without it).
 * <p>
 * The replacement servers are started and the app's settings point at them before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = FreeApplication.class) // the manifest's, not the tests' TestFreeApplication
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        // Each entry is a string preference pointing one of the app's remote URLs at the
        // replacement server, with its path appended.
        String settings = "<string name=\"SERVER_MESSAGES_URL\">" + server.baseUrl() + "/messages/messages.json</string>"
                + "<string name=\"CRASH_REPORTS_URL\">" + server.baseUrl() + "/__autres/E-walk/ACRA/post_report.php</string>"
                + "<string name=\"API_BASE_URL\">" + server.baseUrl() + "</string>"
                + "<string name=\"IGN_RANDO_BASE_URL\">" + server.baseUrl() + "</string>"
                + "<string name=\"PLACE_SEARCH_BASE_URL\">" + server.baseUrl() + "</string>";
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("start.onboarded")) {
            settings += "<boolean name=\"SHOW_TUTORIAL\" value=\"false\" />"
                    + "<boolean name=\"USER_CONSENT.DID_USER_AGREED_TO_PRIVACY_POLICY_AND_EULA\" value=\"true\" />"
                    + "<boolean name=\"USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS\" value=\"false\" />";
        }
        // The default preferences file of the app's data directory, written before the app is created
        Path preferences = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.at.prironor-dataDir").resolve("shared_prefs");
        Files.createDirectories(preferences);
        // The package name followed by _preferences.xml is the file getDefaultSharedPreferences
        // reads; Files.write replaces any earlier file, so no setting carries over from a previous
        // run.
        Files.write(preferences.resolve("com.at.prironor_preferences.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map>"
                + settings + "</map>").getBytes(StandardCharsets.UTF_8));

        // The application is created here, after the preferences file exists.
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());

        Intent intent = new Intent();
        // An empty property falls back to the component of the package's launch intent.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            name = launch.getComponent().getClassName();
        }
        intent.setClassName(context, name);
        if (!System.getProperty("start.action", "").isEmpty()) intent.setAction(System.getProperty("start.action"));
        if (!System.getProperty("start.data", "").isEmpty()) intent.setData(Uri.parse(System.getProperty("start.data")));
        // "count:int=3,name=Ann" gives an int extra count of 3 and a string extra name of Ann. The
        // key ends at the first =, pairs without = are skipped, including the single empty one an
        // unset property yields, and no value can hold a comma.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // The cut lengths 4, 5 and 8 are those of ":int", ":long" and ":boolean".
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":boolean")) intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }

        Activity activity = launch(intent);
        // An activity the app starts on top (the onboarding on a first run) is launched as the system would
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(context.getPackageName())) {
                activity = launch(next);
            }
        }
        Class<? extends Activity> activityClass = activity.getClass();

        System.out.println("Activity: " + activityClass.getName());
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The menu is null when the activity created none; only visible items are listed.
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) System.out.println("  [menu] " + item.getTitle());
            }
        }

        // A window that was never laid out has zero width, and Bitmap.createBitmap refuses a zero
        // size, so the window is measured and laid out at 720 × 1280 first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a later run of the same activity
        // overwrites the file.
        File png = new File("target", "start-" + activityClass.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException, InterruptedException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // The main looper runs what the app's own threads hand back to it for a second
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This last idle runs what arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view, String indent) {
        // isShown is false for a view with any hidden ancestor, and returning here also skips the
        // hidden view's whole subtree.
        if (!view.isShown()) return;
        // Subclasses are tested before their parents: EditText before TextView, and CompoundButton
        // before Button, which a TextView test would otherwise catch. A toolbar without a title
        // and an empty TextView print nothing, but their children are still visited.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            System.out.println(indent + "[toolbar] " + ((Toolbar) view).getTitle());
        } else if (view instanceof EditText) {
            System.out.println(indent + "[field] " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((CompoundButton) view).getText());
        } else if (view instanceof Button) {
            System.out.println(indent + "[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageButton && view.getContentDescription() != null) {
            System.out.println(indent + "[button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the listing is flat.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
