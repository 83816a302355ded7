/*
 * Robolectric checks of what application start and the first map screen do to a fresh or upgraded
 * installation. Creating the application alone must make the workspace directories, register a
 * tracking shortcut and store an installation date. Starting the map screen then copies the sample
 * assets, marks them installed and stores the build number. The second test presets
 * ASSETS_INSTALLATION_DONE with no build number before the map screen starts, which the app reads
 * as an update from build 20.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.at.prironor.activity.StartTrackingShortcutDummyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import app.mapdb.WorkspaceFiles;
import app.trek.dialog.WhatsUpDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseApplicationTest {

    /**
     * True when any fragment in the activity's fragment manager is a WhatsUpDialog.
     */
    private static boolean showsWhatsNew(MainActivity2 activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WhatsUpDialog) return true;
        }
        return false;
    }

    @Test
    public void firstStartMakesTheWorkspaceAndInstallsTheSamples() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These directories are checked before any activity runs, so creating the application
        // alone makes them.
        for (File dir : new File[]{WorkspaceFiles.treksDirectory(app), WorkspaceFiles.mapsDirectory(app),
                WorkspaceFiles.trackingDirectory(app), WorkspaceFiles.tileSamplesDirectory(app)}) {
            assertTrue(dir + " exists", dir.isDirectory());
        }
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("SHORTCUT_TRACKING", shortcuts.get(0).getId());
        assertEquals(StartTrackingShortcutDummyActivity.class.getName(), shortcuts.get(0).getIntent().getComponent().getClassName());
        assertEquals("SHORTCUT_TRACKING_ACTION_START", shortcuts.get(0).getIntent().getAction());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(settings.contains("USER_RATING.INSTALLATION_DATE"));

        // The sample copy happens once the map screen starts; the checks below depend on it.
        MainActivity2 activity = MainActivity2Test.startMapScreen().get();
        try (ZipFile sample = new ZipFile(new File(WorkspaceFiles.treksDirectory(app), "sample.kmz"))) {
            // A non-empty doc.kml entry shows the archive was copied whole and opens as a zip.
            assertTrue(sample.getEntry("doc.kml").getSize() > 0);
        }
        // (Robolectric's AssetManager.list names a subfolder's files with their folder, so the copy lands flat here)
        assertTrue(WorkspaceFiles.tileSamplesDirectory(app).list().length > 0);
        assertTrue(settings.getBoolean("ASSETS_INSTALLATION_DONE", false));
        assertEquals(110, settings.getInt("APP_BUILD_NUMBER", -1));
        // A first install counts as no update, so the what's-new dialog stays away.
        assertFalse(showsWhatsNew(activity));
    }

    @Test
    public void anUpdateShowsWhatsNewAndLeavesTheTreksAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Samples installed by a build that stored no build number: it counts as build 20
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ASSETS_INSTALLATION_DONE", true).commit();

        MainActivity2 activity = MainActivity2Test.startMapScreen().get();
        assertEquals(20, ((BaseApplication) app).lastLaunchBuild);
        assertEquals(110, PreferenceManager.getDefaultSharedPreferences(app).getInt("APP_BUILD_NUMBER", -1));
        // The update shows what's new but puts no fresh sample.kmz in the treks directory.
        assertFalse(new File(WorkspaceFiles.treksDirectory(app), "sample.kmz").exists());
        assertTrue(showsWhatsNew(activity));
    }
}
