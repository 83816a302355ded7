/*
 * Checks the AppPreferences getters and setters against the app's default SharedPreferences in
 * Robolectric. Some values go through AppPreferences setters, while others are written straight to
 * the preferences under the keys the screens and dialogs use, so these tests pin those key names.
 * One test walks each choice array from the resources and checks the number each choice maps to.
 * Another checks the defaults when nothing is stored and the fallbacks for values of the wrong
 * type or with unknown content. The default Locale is saved when the instance is built and put
 * back after each test, since tests change it.
 */
package app.mapdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.at.prironor.R;
import com.at.prironor.model.entity.Route;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Captured at construction, before any test sets a different default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void valuesComeBackUnderTheKeysTheScreensWrite() {
        File workspace = new File(app.getFilesDir(), "elsewhere");
        // Created before it is stored, because a workspace that does not exist falls back to the
        // app's own storage, as the last test shows.
        workspace.mkdirs();
        AppPreferences.setWorkspaceLocation(app, workspace);
        assertEquals(workspace, AppPreferences.getWorkspaceLocation(app));
        // The treks directory follows the chosen workspace.
        assertEquals(new File(workspace, "treks"), WorkspaceFiles.treksDirectory(app));

        // With nothing stored, the base map is id -2 with the app's own package name.
        assertEquals(Pair.create(-2L, app.getPackageName()), AppPreferences.getBaseMapSource(app));
        // Stored from a MapDatabase entry with a null last argument, and read back as id -7 with
        // the app's package.
        AppPreferences.setBaseMapSource(app, MapDatabase.getInstance(app).getBaseMapSource(-7), null);
        assertEquals(Pair.create(-7L, app.getPackageName()), AppPreferences.getBaseMapSource(app));

        // Only slot 1 takes id 42 and the plugin package; the other slots keep -2, -9 and -5 with
        // no package.
        AppPreferences.setFavoriteBaseMapSources(app, 1, 42, "com.at.prironor.plugin.x");
        assertEquals(Arrays.asList(Pair.create(-2L, null), Pair.create(42L, "com.at.prironor.plugin.x"), Pair.create(-9L, null), Pair.create(-5L, null)),
                AppPreferences.getFavoriteBaseMapSources(app));

        AppPreferences.setFavoriteGpsApp(app, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:45,6")).setPackage("org.maps"));
        Intent gps = AppPreferences.getFavoriteGpsApp(app);
        assertEquals("org.maps", gps.getPackage());
        assertEquals("geo:45,6", gps.getDataString());

        // the home circle, as the radius dialog stores it
        prefs.edit().putFloat("HOME_CIRCLE.CENTER_LATITUDE", 45.5f).putFloat("HOME_CIRCLE.CENTER_LONGITUDE", 6.25f).putFloat("HOME_CIRCLE.RADIUS", 500f).commit();
        // 45.5 is exact as a float, so reading it back as a double matches with zero tolerance.
        assertEquals(45.5, AppPreferences.getHomeCircleCenter(app).latitude, 0);
        assertEquals(500f, AppPreferences.getHomeCircleRadius(app), 0);

        // the routes filter, as its dialog stores it
        prefs.edit().putString("ROUTES.SOURCES", "IGN_RANDO").putFloat("ROUTES.MIN_DISTANCE", 2000f).commit();
        assertEquals(Arrays.asList(Route.Source.IGN_RANDO), AppPreferences.getRouteSources(app));
        assertEquals(2000f, AppPreferences.getRoutesMinDistance(app), 0);

        AppPreferences.setModerationMode(app, true);
        assertEquals(true, AppPreferences.isModerationMode(app));
    }

    @Test
    public void everyChoiceOfTheMapSettingsIsUnderstood() {
        String[] units = app.getResources().getStringArray(R.array.preferences_units_system_values);
        // The locale is fixed first so that any choice that depends on it gives a stable result.
        Locale.setDefault(Locale.US);
        int[] expected = {2, 1, 2};
        for (int i = 0; i < units.length; i++) {
            prefs.edit().putString("MAP.LENGTH_SYSTEM_OF_UNITS", units[i]).putString("MAP.SPEED_SYSTEM_OF_UNITS", units[i]).commit();
            assertEquals(units[i], expected[i], AppPreferences.getLengthSystemOfUnits(app));
            assertEquals(units[i], expected[i], AppPreferences.getSpeedSystemOfUnits(app));
        }
        Locale.setDefault(Locale.FRANCE);
        prefs.edit().putString("MAP.LENGTH_SYSTEM_OF_UNITS", "AUTO").commit();
        // AUTO follows the default locale: under FRANCE it reads as 1.
        assertEquals(1, AppPreferences.getLengthSystemOfUnits(app));

        String[] formats = app.getResources().getStringArray(R.array.preferences_coordinates_format_values);
        int[] precision = {5, 5, 2, 2};
        for (int i = 0; i < formats.length; i++) {
            prefs.edit().putString("MAP.COORDINATES_FORMAT", formats[i]).commit();
            // Each format maps to its 1-based position in the array, with precisions 5, 5, 2 and
            // 2.
            assertEquals(i + 1, AppPreferences.getCoordinatesFormat(app));
            assertEquals(formats[i], precision[i], AppPreferences.getCoordinatesPrecision(app));
        }

        String[] frequencies = app.getResources().getStringArray(R.array.preferences_gps_updates_frequency_values);
        long[] metres = {1, 2, 5, 10, 50};
        long[] millis = {1000, 1000, 2000, 10000, 30000};
        for (int i = 0; i < frequencies.length; i++) {
            prefs.edit().putString("MAP.GPS_UPDATES_FREQUENCY", frequencies[i]).commit();
            // Each frequency choice maps to a pair of distance and interval, from 1 m and 1000 ms
            // up to 50 m and 30000 ms.
            assertEquals(metres[i], AppPreferences.getGpsUpdateDistance(app));
            assertEquals(millis[i], AppPreferences.getGpsUpdateInterval(app));
        }

        String[] views = app.getResources().getStringArray(R.array.preferences_startup_view_values);
        for (int i = 0; i < views.length; i++) {
            prefs.edit().putString("MAP.STARTUP_VIEW", views[i]).commit();
            // Startup views map to their 1-based position in the array.
            assertEquals(i + 1, AppPreferences.getStartupViewMode(app));
        }
    }

    @Test
    public void unsetOrUnreadableValuesFallBack() {
        // Unset values come back as null rather than as zero.
        assertNull(AppPreferences.getHomeCircleCenter(app));
        assertNull(AppPreferences.getHomeCircleRadius(app));
        assertNull(AppPreferences.getPersonalisedAdsConsent(app));
        assertNull(AppPreferences.getRoutesMaxDistance(app));
        assertEquals(Arrays.asList(Route.Source.PRIRONOR, Route.Source.IGN_RANDO), AppPreferences.getRouteSources(app));
        // With nothing stored, all nine activity categories are selected.
        assertEquals(9, AppPreferences.getActivityCategories(app).size());

        // a radius once stored as an int still reads; unknown names and a broken map choice fall back
        prefs.edit().putInt("HOME_CIRCLE.RADIUS", 300).putString("ROUTES.SOURCES", "GONE,PRIRONOR")
                .putString("MAP_SOURCES_VISIBILITY.BASE_MAP", "{\"id\":-7}").putString("MAP.GPS_UPDATES_FREQUENCY", "?").commit();
        // A radius stored as an int is still read, as 300f.
        assertEquals(300f, AppPreferences.getHomeCircleRadius(app), 0);
        // The unknown name GONE is dropped and PRIRONOR kept.
        assertEquals(Arrays.asList(Route.Source.PRIRONOR), AppPreferences.getRouteSources(app));
        // The stored base map value is not read as a valid choice, so it falls back to the default
        // -2 with the app's package.
        assertEquals(Pair.create(-2L, app.getPackageName()), AppPreferences.getBaseMapSource(app));
        // The unreadable frequency "?" gives a 5 m distance, the same as the third choice.
        assertEquals(5, AppPreferences.getGpsUpdateDistance(app));

        // a workspace that is gone gives the app's own storage again
        AppPreferences.setWorkspaceLocation(app, new File(app.getFilesDir(), "unplugged"));
        assertEquals(app.getExternalFilesDir(null), AppPreferences.getWorkspaceLocation(app));
    }
}
