/*
 * Filters fused location fixes and reports the accepted ones to a listener, along with changes in
 * whether any non-passive provider is on. requestUpdates stores the minimum time and distance. If
 * the API client is connected it subscribes to live updates and also fetches the cached last fix;
 * otherwise it marks the request pending for resumePending to replay. Every fix, live or cached,
 * goes through onNewLocation, which weighs it against lastLocation and lastSpeed. startListening
 * and stopListening register and unregister the provider receiver, and clearLastLocation makes the
 * next accepted fix count as a first one.
 */
package app.prironor.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.Executor;

public class LocationTracker {

    public final LocationManager locationManager;

    public Context context;

    public GoogleApiClient apiClient;


    /**
     * Milliseconds. It is compared with differences of Location.getTime() and also used as the
     * update interval.
     */
    public long minTime;
    /**
     * Meters, compared with Location.distanceTo; requestUpdates refuses negative values.
     */
    public float minDistance;

    public Location lastLocation = null;

    /**
     * Set when requestUpdates runs while the API client is disconnected; resumePending clears it
     * after replaying the stored minTime and minDistance.
     */
    public boolean requestPending = false;

    /**
     * Speed in km/h between the last two accepted fixes. It stays null until a second fix is
     * accepted, and clearLastLocation does not reset it.
     */
    public Double lastSpeed = null;
    /**
     * Inaccurate first fixes rejected in a row; reset to zero once a first fix is accepted.
     */
    public int rejectCount = 0;

    public interface LocationListener {
        void onFirstLocation(Location location);
        void onLocationUpdate(Location location);
        void onProvidersEnabled();
        void onProvidersDisabled();
        void onLocationCleared(Location lastLocation);
    }

    public LocationListener listener;
    public final BroadcastReceiver providerReceiver;

    // Google Fused Location
    public final LocationCallback locationCallback;
    public final FusedLocationProviderClient fusedClient;

    public LocationTracker(Context context, GoogleApiClient client, LocationListener trackerListener) {
        // Each fix in a batch goes through onNewLocation in list order; a null result is skipped.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null)
                    return;
                for (Location location : locationResult.getLocations()) {
                    onNewLocation(location);
                }
            }
        };
        this.context = context.getApplicationContext();
        this.apiClient = client;
        listener = trackerListener;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Only the enabled state is reported here; when every provider is off nothing is sent
        // until the receiver fires.
        if (isAnyProviderEnabled() && listener != null) {
            listener.onProvidersEnabled();
        }
        this.providerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The listener field is public and non-final, so it is checked again on every
                // broadcast.
                if (listener == null) {
                    return;
                }
                if (isAnyProviderEnabled()) {
                    listener.onProvidersEnabled();
                } else {
                    listener.onProvidersDisabled();
                }
            }
        };

        Api<Api.ApiOptions.NoOptions> locationApi = LocationServices.API;

        // Google Fused Location
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Returns true at the first enabled provider other than the passive one, and false when none
     * is enabled or the list is empty.
     */
    public boolean isAnyProviderEnabled() {
        for (String provider : this.locationManager.getAllProviders()) {
            if (!provider.equals(LocationManager.PASSIVE_PROVIDER) && this.locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call this only after the client connects. If it is still disconnected, requestUpdates marks
     * the request pending again, the next line clears that flag, and nothing is left to replay.
     */
    public void resumePending() {
        if (requestPending) {
            requestUpdates(minTime, minDistance);
            requestPending = false;
        }
    }

    /**
     * Each call registers providerReceiver on the application context until stopListening removes
     * it.
     */
    public void startListening() {
        context.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Decides whether a fix replaces lastLocation, then reports it either as a first fix or as an
     * update. A rejected later fix changes nothing; a rejected first fix only raises rejectCount.
     */
    public void onNewLocation(Location location) {
        final Location previous = lastLocation;

        boolean acceptable = false;
        boolean acceptablePlus = false;
        // Accuracy is a radius in meters. Up to 20 is good enough, and up to 10 is precise enough
        // to override the speed check.
        acceptable = (location.getAccuracy() <= 20.0f);
        acceptablePlus = (location.getAccuracy() <= 10.0f);

        // For example, with a stream of 30 m fixes the first six are dropped and the seventh is
        // accepted, because rejectCount then stands at 6.
        if (previous == null) {
            // very first location, ignore it while it is not accurate (at most 6 times in a row)
            if (!acceptable && rejectCount <= 5) {
                acceptable = false;
                rejectCount++;
            } else {
                acceptable = true;
                rejectCount = 0;
            }
        } else {

            // distanceTo gives meters and the time difference is in milliseconds, so speedKph is
            // meters per second times 3.6; for example, 100 m in 10 s gives 36 km/h.
            double distance = location.distanceTo(previous);
            double timeAsSec = (location.getTime() - previous.getTime()) / 1000.0;
            double speedKph = (distance / timeAsSec) * 3.6;

            // enough time passed and far enough from the previous location?
            if ((location.getTime() - previous.getTime()) >= minTime && !(distance < minDistance)) {
                long timeDelta = location.getTime() - previous.getTime();
                boolean timeOutOfBounds = timeDelta > 120000L;
                // A fix that is not newer than the previous one can only pass the gate when
                // minTime is zero or less; gracePeriodStart is then false.
                boolean gracePeriodStart = timeDelta > 0;

                // an accurate location more than two minutes newer is used directly
                if (!timeOutOfBounds || !acceptable) {
                    // check accuracy difference
                    int accuracyDiff = (int) (location.getAccuracy() - previous.getAccuracy());
                    // The difference is truncated to whole meters first, so 15.7 against 15.2
                    // gives 0, which counts as neither worse nor better.
                    boolean accuracyWorse = accuracyDiff > 0;
                    boolean accuracyBetter = accuracyDiff < 0;
                    // For a newer fix that is not too fast, equal or better accuracy is accepted.
                    // A fix worse by up to 200 m is accepted only from the same provider, and
                    // anything worse is rejected. A fix that is not newer needs strictly better
                    // accuracy.
                    boolean accuracyMuchWorse = accuracyDiff > 200;
                    String provider = location.getProvider();
                    String previousProvider = previous.getProvider();
                    // samePosition compares only provider names and is also true when both are
                    // null. The allowed speed rises 50 km/h per elapsed second above lastSpeed: 2
                    // s after a 10 km/h fix, up to 110 km/h passes.
                    boolean samePosition = provider == null ? previousProvider == null : provider.equals(previousProvider);

                    // reject implausible speed jumps, unless the location is very accurate
                    boolean tooFast = lastSpeed != null && speedKph > timeAsSec * 50.0 + lastSpeed;

                    // accept better accuracy, a newer location that is not worse,
                    // or a newer one that is not much worse from the same provider
                    acceptable = !(tooFast && !acceptablePlus
                            || !accuracyBetter && (!gracePeriodStart || accuracyWorse)
                            && (!gracePeriodStart || accuracyMuchWorse || !samePosition));
                } else {
                    acceptable = true;
                }
            } else {
                // Too soon or too close to the previous fix, so it is dropped and lastSpeed keeps
                // its old value.
                acceptable = false;
            }

            if (acceptable) {
                lastSpeed = speedKph;
            }
        }

        if (acceptable) {
            // lastLocation is null here exactly when previous was, so the first accepted fix after
            // construction or clearLastLocation goes to onFirstLocation.
            if (lastLocation == null) {
                lastLocation = location;
                if (listener != null) {
                    listener.onFirstLocation(location);
                }
            } else {
                lastLocation = location;
                if (listener != null) {
                    listener.onLocationUpdate(location);
                }
            }
        }
    }

    public void requestUpdates(long minTime, float minDistance) {
        this.minTime = minTime;
        this.minDistance = minDistance;
        // The parameters are stored before the connection check so that a deferred request can be
        // replayed with them.
        boolean connected = apiClient.isConnected();
        if (connected) {
            // Google Fused Location
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(100); // high accuracy

            // How often to check the location
            locationRequest.setInterval(minTime);

            // the fastest we can get position updates
            locationRequest.setFastestInterval(minTime);

            // block movements that are less than given distance since last location update.
            if (minDistance < 0) {
                // When this throws, the fields already hold the negative distance and no updates
                // have been requested.
                String message = new StringBuilder(37).append("invalid displacement: ").append(minDistance).toString();
                throw new IllegalArgumentException(message);
            }
            locationRequest.setSmallestDisplacement(minDistance);

            // Must run on a thread that has called Looper.prepare(); that looper delivers the
            // updates.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            // The cached last fix is requested as well, so a listener can receive onFirstLocation
            // without waiting for a live update.
            fusedClient.getLastLocation().addOnSuccessListener(new LocationHolder(this));
        } else {
            requestPending = true;
        }
    }

    /**
     * Resets the first-fix state and, only while connected, stops fused updates; lastSpeed,
     * rejectCount and requestPending are left unchanged.
     */
    public void clearLastLocation() {
        lastLocation = null;
        if (apiClient.isConnected()) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Throws IllegalArgumentException if startListening has not registered the receiver first.
     */
    public void stopListening() {
        context.unregisterReceiver(providerReceiver);
    }

}
