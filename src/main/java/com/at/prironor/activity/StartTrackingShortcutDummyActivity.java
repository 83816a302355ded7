/*
 * Starts TrackingService without showing a layout, after checking that location can work. onCreate
 * connects a Google API client for location services, starts a LocationTracker on it, and then
 * finishes with a toast if no location provider is enabled, power saver mode is on, or battery
 * optimizations still apply to the app. Only when every check passes is the service started.
 * onDestroy stops the tracker and disconnects the client, and onConnected passes the connection on
 * to the tracker.
 */
package com.at.prironor.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.service.TrackingService;

import shared.utils.CommonUtils;

import app.prironor.api.LocationTracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class StartTrackingShortcutDummyActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, LocationTracker.LocationListener {

    public GoogleApiClient apiClient;
    public LocationTracker locationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        apiClient = builder.build();
        // connect is asynchronous, so onConnected arrives later and may come after finish has
        // already been requested.
        apiClient.connect();
        locationHelper = new LocationTracker(this, apiClient, this);
        locationHelper.startListening();

        // The checks run in order, and only the first failing one is reported before the activity
        // finishes.
        if (!locationHelper.isAnyProviderEnabled()) {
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
            else if (!CommonUtils.isIgnoringBatteryOptimizations(this)) {
                Toast.makeText(this, R.string.shortcut_start_tracking_disable_doze_message, Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                Intent startIntent = new Intent(this, TrackingService.class);
                // Every branch calls finish, so this activity never stays on screen.
                this.startService(startIntent);
                this.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops listening before disconnecting, so the tracker no longer works through the client
        // once it is disconnected.
        if (locationHelper != null) {
            locationHelper.stopListening();
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (locationHelper != null) {
            locationHelper.resumePending();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * These location callbacks are empty; the tracker is used here only for the provider check in
     * onCreate.
     */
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
