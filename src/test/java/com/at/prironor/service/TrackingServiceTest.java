package com.at.prironor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.activity.StartTrackingShortcutDummyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import app.mapdb.WorkspaceFiles;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the launcher's "tracking" shortcut as the app has set it last. */
    private Intent shortcut() {
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts())
            if (info.getId().equals("SHORTCUT_TRACKING")) return info.getIntent();
        return null;
    }

    /** Taps the shortcut and runs the service it starts. */
    private TrackingService startFromShortcut() {
        Robolectric.buildActivity(StartTrackingShortcutDummyActivity.class, shortcut()).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        TrackingService service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** A fix 10 s after the previous one (the device's time and the fix's time). */
    private void fix(double lat, double lng, long time) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    /** Stops the recording as the stop dialog does; the map screen then writes the track into trek. */
    private void stop(File trek) {
        if (trek != null) LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TrackingService.exportKml(context, trek);
            }
        }, new IntentFilter("tracking-service-stopped"));
        app.sendBroadcast(new Intent("STOP_SERVICE_REQUEST"));
        idle();
    }

    @Test
    public void fixesFromTheShortcutEndAsKmzTrack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Location> drawn = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                drawn.add(intent.getParcelableExtra("location"));
            }
        }, new IntentFilter("tracking-service-update"));
        assertEquals("SHORTCUT_TRACKING_ACTION_START", shortcut().getAction());
        TrackingService service = startFromShortcut();
        // while recording, the shortcut stops it
        assertEquals("SHORTCUT_TRACKING_ACTION_STOP", shortcut().getAction());

        long t = 1_600_000_000_000L;
        fix(45.0, 6.0, t);
        fix(45.001, 6.001, t + 10_000);
        // paused (the map screen asks so for a Max subscriber), then started again
        app.sendBroadcast(new Intent("PAUSE_SERVICE_REQUEST"));
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("SHORTCUT_TRACKING_ACTION_START", shortcut().getAction());
        service = startFromShortcut();
        fix(45.002, 6.002, t + 20_000);
        // the restart takes the device's last known fix first
        assertEquals(4, drawn.size());

        File trek = new File(WorkspaceFiles.treksDirectory(app), "walk.kmz");
        stop(trek);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("SHORTCUT_TRACKING_ACTION_START", shortcut().getAction());

        try (ZipFile kmz = new ZipFile(trek)) {
            String kml = new String(kmz.getInputStream(kmz.getEntry("doc.kml")).readAllBytes(), StandardCharsets.UTF_8);
            // two segments: the pause ends the first
            assertTrue(kml, kml.contains("<gx:coord>6.0 45.0</gx:coord><gx:coord>6.001 45.001</gx:coord></gx:Track><gx:Track>"));
            assertTrue(kml, kml.contains("<gx:coord>6.001 45.001</gx:coord><gx:coord>6.002 45.002</gx:coord></gx:Track></gx:MultiTrack>"));
            assertEquals(4, kml.split("<when>").length - 1);
        }
    }

    @Test
    public void withoutLocationPermissionNothingIsRecorded() {
        TrackingService service = startFromShortcut();
        fix(45.0, 6.0, 1_600_000_000_000L);
        stop(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(WorkspaceFiles.locationsFile(app).exists());
    }
}
