package com.at.prironor.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.service.TrackingService;

import shared.utils.s;

import app.prironor.api.LocationTracker;
import f.e.b.a.c.l.d_2;
import f.e.b.a.g.c;

/**
 * Has no layout. Every branch of onCreate ends in finish(), so the activity never stays on screen;
 * it either starts TrackingService or shows a toast explaining why not.
 */
public class StartTrackingShortcutDummyActivity extends Activity implements d_2.b_2, LocationTracker.LocationListener {

    public d_2 apiClient;
    public LocationTracker locationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        d_2.a builder = new d_2.a(this);
        builder.a(c.a);
        builder.b(this);
        apiClient = builder.c();
        apiClient.d();
        // Built before the checks because the GPS check below is asked of it.
        locationHelper = new LocationTracker(this, apiClient, this);
        locationHelper.initialize();

        // Tracking needs GPS; without it the user is told to enable it and nothing starts.
        if (!locationHelper.isGpsEnabled()) {
            Toast.makeText(this, R.string.shortcut_start_tracking_enable_gps_message, Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            // Battery saver ON
            if (powerManager.isPowerSaveMode()) {
                Toast.makeText(this, R.string.shortcut_start_tracking_disable_power_saver_message, Toast.LENGTH_SHORT).show();
                this.finish();
            }
            // Battery optimized
            else if (!s.E(this)) {
                Toast.makeText(this, R.string.shortcut_start_tracking_disable_doze_message, Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                // Reached only with GPS on, power saver off and the check above passing.
                Intent startIntent = new Intent(this, TrackingService.class);
                this.startService(startIntent);
                this.finish();
            }
        }
    }

    @Override
    public void v0(Bundle bundle) {
        // locationHelper is null until onCreate has assigned it.
        if (locationHelper != null) {
            locationHelper.startLocationUpdates();
        }
    }

    @Override
    public void S(int i) {

    }

    @Override
    public void onLocationUpdate(Location location) {

    }

    @Override
    public void onFirstLocation(Location location) {

    }

    @Override
    public void onProvidersEnabled() {

    }

    @Override
    public void onProvidersDisabled() {

    }

    @Override
    public void onLocationCleared(Location location) {

    }

}
