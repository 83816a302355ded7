/*
 * Tests recording a track with TrackingService under Robolectric. Recording is started from the
 * map's record button or the launcher shortcut, fed simulated GPS fixes, paused, and stopped with
 * a save into a new KMZ trek. setUp opens the map screen without granting location permission, so
 * each test grants it when it needs fixes. Since Robolectric does not run started services,
 * runStartedService builds the service from the next started intent. fix moves the looper clock
 * and the fix time forward by 10 s together. Checks read the map's tracking polyline, the
 * shortcut's action and doc.kml inside the saved KMZ.
 */
package com.at.prironor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.at.prironor.activity.StartTrackingShortcutDummyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipFile;

import app.mapdb.WorkspaceFiles;
import app.prironor.api.ApiTestServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private Application app;
    private LocationManager locationManager;
    private MainActivity2 map;
    /**
     * Fix time in epoch milliseconds; fix adds 10_000 before each location, so consecutive fixes
     * are exactly 10 s apart.
     */
    private long time = 1_600_000_000_000L;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        MainActivity2Test.onboarded();
        map = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waits at most 100 rounds of 20 ms, about 2 s, idling the main looper each round so the
        // map can finish loading; the test carries on even if it never does.
        for (int i = 0; i < 100 && !map.mapLoaded; i++) {
            Thread.sleep(20);
            idle();
        }
        // Services started while the map screen opened are cleared, so getNextStartedService later
        // returns the one a test's own action started.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        // Resets the test purchases that the KMZ test sets, so its subscription does not carry
        // into later tests.
        BillingClient.setPurchasesForTest("subs", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the launcher's "tracking" shortcut as the app has set it last. */
    private Intent shortcut() {
        // Only dynamic shortcuts are searched; null comes back when the app has none with this id.
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts())
            if (info.getId().equals("SHORTCUT_TRACKING")) return info.getIntent();
        return null;
    }

    /** Runs the tracking service the app has just started, as the system would. */
    private TrackingService runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        // After start id 1, the looper is idled so work the service posted to the main thread has
        // run before the test goes on.
        TrackingService service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** Taps the launcher shortcut. */
    private TrackingService startFromShortcut() {
        // Launching the shortcut's current intent only starts the service while its action is the
        // start one, which is the only case this helper is used for.
        Robolectric.buildActivity(StartTrackingShortcutDummyActivity.class, shortcut()).setup();
        return runStartedService();
    }

    /** A GPS fix 10 s after the previous one. */
    private void fix(double lat, double lng) {
        // Advancing the looper 10 s first runs anything the app scheduled in that window; the fix
        // then gets the matching time and elapsed realtime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        time += 10_000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private int drawnPoints() {
        int count = 0;
        // Sums the points of every part of the multi-polyline, so a recording paused and started
        // again counts both segments.
        for (java.util.List<?> part : map.mapDelegate.trackingMultiPolyline.getPoints()) count += part.size();
        return count;
    }

    /** The stop button's "save in a new trek", under the given name. */
    private void stopAndSaveInANewTrek(String name) {
        // fabFourth is the stop button; item 0 of the list dialog it opens is the
        // save-in-a-new-trek choice.
        map.ui.fabs.fabFourth.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        AlertDialog saveAs = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag("UserLocationDelegate.SAVE_TRACKING_IN_NEW_TREK_DIALOG")).getDialog();
        ((EditText) saveAs.findViewById(R.id.fileNameEditText)).setText(name);
        // Confirming the name dialog writes name.kmz into the treks folder, as the KMZ tests then
        // read it.
        saveAs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void trackFromTheShortcutIsSavedFromTheMapScreenAsKmz() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A subscription purchase is needed for pausing, which otherwise shows the Plus-or-Max
        // dialog instead.
        BillingClient.setPurchasesForTest("subs", Collections.singletonList(new Purchase("{\"productId\":\"ewalkmax.annually.v001\"}", "")));
        assertEquals("SHORTCUT_TRACKING_ACTION_START", shortcut().getAction());
        // With the shortcut's action at start, tapping it starts the service.
        TrackingService service = startFromShortcut();
        // while recording, the shortcut stops it
        assertEquals("SHORTCUT_TRACKING_ACTION_STOP", shortcut().getAction());
        fix(45.0, 6.0);
        fix(45.001, 6.001);
        // Each of the two fixes is drawn once.
        assertEquals(2, drawnPoints());

        // paused (Max), then started again: the restart takes the device's last known fix first
        map.ui.fabs.fabThird.performClick();
        idle();
        // With the subscription, pause stops the service, and the shortcut goes back to starting
        // it.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("SHORTCUT_TRACKING_ACTION_START", shortcut().getAction());
        service = startFromShortcut();
        // Started again, the service takes the last known fix, 45.001 and 6.001, before this new
        // one.
        fix(45.002, 6.002);

        // stop: save in a new trek named "walk"
        stopAndSaveInANewTrek("walk");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("SHORTCUT_TRACKING_ACTION_START", shortcut().getAction());

        try (ZipFile kmz = new ZipFile(new File(WorkspaceFiles.treksDirectory(app), "walk.kmz"))) {
            String kml = new String(kmz.getInputStream(kmz.getEntry("doc.kml")).readAllBytes(), StandardCharsets.UTF_8);
            // two segments: the pause ends the first
            assertTrue(kml, kml.contains("<gx:coord>6.0 45.0</gx:coord><gx:coord>6.001 45.001</gx:coord></gx:Track><gx:Track>"));
            // The second segment begins at 6.001 45.001, the last known fix taken on restart, so
            // that point appears in both segments.
            assertTrue(kml, kml.contains("<gx:coord>6.001 45.001</gx:coord><gx:coord>6.002 45.002</gx:coord></gx:Track></gx:MultiTrack>"));
            // Two when entries per segment; split yields one more piece than there are matches,
            // hence the minus one.
            assertEquals(4, kml.split("<when>").length - 1);
        }
        // the recording files are gone
        assertFalse(WorkspaceFiles.locationsFile(app).exists());
    }

    @Test
    public void recordButtonStartsTrackingAndPauseNeedsMax() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        map.ui.fabs.fabFifth.performClick();
        TrackingService service = runStartedService();
        fix(45.0, 6.0);
        // One fix gives one drawn point.
        assertEquals(1, drawnPoints());

        map.ui.fabs.fabThird.performClick();
        idle();
        assertNotNull(map.getSupportFragmentManager().findFragmentByTag(MainActivity2.PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aMapScreenLeftAndReopenedWhileRecordingDrawsEachFixOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A separate map screen under an activity controller, so the test can drive its lifecycle.
        ActivityController<MainActivity2> screen = MainActivity2Test.startMapScreen();
        map = screen.get();
        map.ui.fabs.fabFifth.performClick();
        runStartedService();
        // the user leaves the map screen and comes back to it
        screen.pause().stop().restart().start().resume();
        fix(45.0, 6.0);
        assertEquals(1, drawnPoints());
    }

    @Test
    public void withoutLocationPermissionNothingIsRecorded() {
        // the record button asks for the permission first
        map.ui.fabs.fabFifth.performClick();
        // No service is started until the permission is granted.
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(map).getLastRequestedPermission());
        // the shortcut does not ask: the service runs but gets no fixes
        startFromShortcut();
        fix(45.0, 6.0);
        // The service got no fix, so no locations file was written.
        assertFalse(WorkspaceFiles.locationsFile(app).exists());
    }

    @Test
    public void aMarkerAddedWhileRecordingIsSavedWithItsTitlePositionAndPhotoInANewTrek() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ApiTestServer.installGallery(app);
        map.ui.fabs.fabFifth.performClick();
        TrackingService service = runStartedService();
        fix(45.0, 6.0);
        fix(45.001, 6.002);
        // the add-marker button binds to the running service (the system hands its binder over)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackingService.class), service.binder);
        // fabPrimary opens the marker attributes dialog through the bound service.
        map.ui.fabs.fabPrimary.performClick();
        idle();
        AlertDialog marker = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag("UserLocationDelegate.MARKER_ATTRIBUTES_EDITION_DIALOG")).getDialog();
        ((EditText) marker.findViewById(R.id.titleEditText)).setText("Spring");
        RecyclerView photos = marker.findViewById(R.id.photosRecyclerView);
        // The photos list needs an exact size and layout before its add-button view holder exists.
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 400);
        idle();
        photos.findViewHolderForAdapterPosition(0).itemView.performClick(); // the add button
        ApiTestServer.pickPhoto(map);
        // Confirming the dialog adds the marker to the recording.
        marker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        stopAndSaveInANewTrek("spring");
        try (ZipFile kmz = new ZipFile(new File(WorkspaceFiles.treksDirectory(app), "spring.kmz"))) {
            String kml = new String(kmz.getInputStream(kmz.getEntry("doc.kml")).readAllBytes(), StandardCharsets.UTF_8);
            // the placemark at the last fix, with its photo in the KMZ
            assertTrue(kml, kml.contains("<coordinates>6.002,45.001,0</coordinates></Point><name>Spring</name>"));
            assertTrue(kml, kml.contains("<img src='photos/photo_0.jpg'"));
            // The photo named in the description is stored in the KMZ under photos and is not
            // empty.
            assertTrue(kmz.getEntry("photos/photo_0.jpg").getSize() > 0);
        }
    }
}
