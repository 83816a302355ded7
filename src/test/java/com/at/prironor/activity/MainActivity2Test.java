/*
 * Starts the main map screen under Robolectric with the onboarding already answered, then checks
 * its base map, scale, drawer, paid-feature gate, exit intent and the map reload after map sources
 * change. onboarded and startMapScreen are public and static so other map tests can start the
 * screen the same way. startMapScreen returns only once the activity reports its map loaded.
 * Purchases set through BillingClient's test hook are cleared after each test, so a paid state
 * cannot carry into the next one.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.at.prironor.preferences.PreferencesActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.map.convert.GoogleMapAdapter;
import app.mapdb.MapDatabase;
import app.ui.callbacks.MainMenuRunnable;

/**
 * Lazy loading lets Robolectric delay creating the application until a test first asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivity2Test {
    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;

    @Before
    public void startOnboarded() {
        onboarded();
    }

    /** The onboarding's answers stored, so the map screen itself comes up (tests of its jobs start here too). */
    public static void onboarded() {
        // commit writes synchronously, so the answers are stored before any activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SHOW_TUTORIAL", false)
                .putBoolean("USER_CONSENT.DID_USER_AGREED_TO_PRIVACY_POLICY_AND_EULA", true)
                .putBoolean("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS", false).commit();
    }

    @After
    public void unpaid() {
        // Null clears any in-app purchases a test set.
        BillingClient.setPurchasesForTest("inapp", null);
    }

    private void start() throws InterruptedException {
        controller = startMapScreen();
        activity = controller.get();
    }

    /** The map screen started as the launcher starts it, once its map is loaded. */
    public static ActivityController<MainActivity2> startMapScreen() throws InterruptedException {
        return startMapScreen(null);
    }

    /** The map screen started with an intent, once its map is loaded. */
    public static ActivityController<MainActivity2> startMapScreen(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible in order.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, intent).setup();
        MainActivity2 activity = controller.get();
        // the map is loaded once the tracks were read on their own thread
        for (int i = 0; i < 100 && !activity.mapLoaded; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails after 100 rounds of 20 ms, about two seconds, if loading never finishes.
        assertTrue(activity.mapLoaded);
        return controller;
    }

    private Intent next() {
        // Takes the next activity started through the application, or null if none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent;
    }

    @Test
    public void theMapScreenShowsTheSelectedBaseMapWithItsScaleAndZoom() throws Exception {
        start();
        assertNull("no onboarding", next());
        assertEquals(10, activity.delegates.size());
        GoogleMap map = ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map;
        // The first base map (Topo, a tile set) is drawn by a tile overlay under everything else
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        // A tile overlay at z-index 0 is expected beneath the other map objects.
        assertTrue(map.getObjects().stream().anyMatch(o -> o instanceof TileOverlay && ((TileOverlay) o).getZIndex() == 0));

        // Moves the camera to zoom 12; idling the main looper lets the scale label and scale view
        // catch up before they are read.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.83, 6.86), 12));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", activity.getUi().hud.scaleLabel.getText().toString());
        assertEquals(12f, activity.getUi().hud.scaleView.scaleBuilder.lastZoom, 0f);
    }

    @Test
    public void eachDrawerOptionOpensItsScreen() throws Exception {
        start();
        ListView drawer = activity.getUi().drawer.listView;
        // Maps each drawer row position to its action id, which is why the loop matches on the
        // values and clicks the key.
        Map<Integer, Integer> rows = activity.getDrawerDelegate().getDrawerActionIds();
        Object[][] options = {{1, MapsActivity.class}, {2, TreksActivity.class}, {6, InformationActivity.class},
                {7, PreferencesActivity.class}, {9, StoreActivity.class}};
        for (Object[] option : options) {
            for (Map.Entry<Integer, Integer> row : rows.entrySet()) {
                if (row.getValue().equals(option[0])) {
                    // The ListView counts header views in its positions, so the row position is
                    // offset by their number.
                    drawer.performItemClick(null, row.getKey() + drawer.getHeaderViewsCount(), 0);
                }
            }
            // Lets 300 ms of delayed main-thread work run before the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(((Class<?>) option[1]).getName(), next().getComponent().getClassName());
        }
        // The account header: nobody is signed in, so it opens the sign-in
        drawer.findViewById(com.at.prironor.R.id.accountContainer).performClick();
        assertEquals(SignInUpActivity.class.getName(), next().getComponent().getClassName());
        // Without plugins or the Pro app these have no row; their runnable opens their screen
        Object[][] hidden = {{10, InstalledPluginsActivity.class}, {11, MigrationAssistantActivity.class},
                {12, DeprecatedPluginsActivity.class}, {13, MigrationRequiredActivity.class}};
        for (Object[] option : hidden) {
            // Runs the action directly by its id, since these options have no drawer row to click.
            new MainMenuRunnable((Integer) option[0], activity, -1).run();
            assertEquals(((Class<?>) option[1]).getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void backupNeedsPlusOrMaxAndOffersTheStore() throws Exception {
        start();
        new MainMenuRunnable(8, activity, -1).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a purchase, action 8 shows the dialog tagged
        // PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG and starts no activity.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity2.PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG);
        assertNull(next());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StoreActivity.class.getName(), next().getComponent().getClassName());

        // With a purchase of ewalkplus.v001 in state 1 recorded, the same action is expected to
        // open backup and restore directly.
        BillingClient.setPurchasesForTest("inapp", Collections.singletonList(
                new Purchase("{\"productId\":\"ewalkplus.v001\",\"purchaseState\":1}", "")));
        new MainMenuRunnable(8, activity, -1).run();
        assertEquals(BackupRestoreActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theExitExtraClosesTheMapScreen() throws Exception {
        start();
        // newIntent delivers the intent to the running activity, and the EXIT extra is expected to
        // finish it.
        controller.newIntent(new Intent(activity, MainActivity2.class).putExtra("EXIT", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapSourcesChangedInTheirScreenReloadTheMap() throws Exception {
        start();
        new MainMenuRunnable(1, activity, -1).run();
        Intent maps = next();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        // the maps screen stores the chosen base map (Google Maps - Normal) and answers 2
        app.mapdb.AppPreferences.setBaseMapSource(activity, MapDatabase.getInstance(activity).getCachedBaseMapSources().stream()
                .filter(source -> source.id == -3).findFirst().get(), null);
        // Answering the maps screen with result code 2 is expected to reload the map with the
        // stored source, so the map type becomes normal.
        shadowOf(activity).receiveResult(maps, 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.getMapType());
    }
}
