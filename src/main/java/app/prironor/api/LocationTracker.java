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

import f.e.b.a.c.l.l.h1;
import f.e.b.a.c.l.l.i1;
import f.e.b.a.c.l.l.k1;
import f.e.b.a.c.l.l.l1;
import f.e.b.a.c.l.l.n1;
import f.e.b.a.c.l.l.z1;
import f.e.b.a.g.a0;

import java.util.concurrent.Executor;

/**
 * Takes fused location fixes, filters them by accuracy, timing and speed, and reports accepted
 * fixes and provider changes to a listener.
 */
public class LocationTracker {

    public final LocationManager locationManager;

    public Context context;

    public f.e.b.a.c.l.d_2 apiClient;


    public long minTime;
    public float minDistance;

    public Location lastLocation = null;

    /**
     * Set when updates are requested while connected is false; resumePending then repeats the
     * request.
     */
    public boolean requestPending = false;

    public Double lastSpeed = null;
    /**
     * Counts inaccurate first fixes rejected in a row, and resets to 0 when one is accepted.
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
    public final f.e.b.a.g.b_2 locationCallback;
    public final f.e.b.a.g.a fusedClient;

    /**
     * listener may be null, and every notification checks it first.
     */
    public LocationTracker(Context context, f.e.b.a.c.l.d_2 client, LocationListener trackerListener) {
        this.locationCallback = new f.e.b.a.g.b_2() {
            @Override
            public void a(LocationResult locationResult) {
                if (locationResult == null)
                    return;
                // A result can hold several fixes. Each is filtered in turn, so an earlier one
                // becomes the previous fix for the next.
                for (Location location : locationResult.j) {
                    onNewLocation(location);
                }
            }
        };
        // The application context is kept, and the receiver is registered and unregistered on this
        // same context.
        this.context = context.getApplicationContext();
        this.apiClient = client;
        listener = trackerListener;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // An enabled state is reported right away. A disabled state is reported only when the
        // receiver sees a change.
        if (isAnyProviderEnabled() && listener != null) {
            listener.onProvidersEnabled();
        }
        this.providerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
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

        f.e.b.a.c.l.a<f.e.b.a.c.l.a.d_2.c> locationApi = f.e.b.a.g.c.a;

        // Google Fused Location
        fusedClient = new f.e.b.a.g.a(context);
    }

    /**
     * The passive provider is skipped because it produces no fixes of its own.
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
     * Call once the API client is connected; it does nothing if no request was deferred.
     */
    public void resumePending() {
        if (requestPending) {
            requestUpdates(minTime, minDistance);
            requestPending = false;
        }
    }

    /**
     * Pair with stopListening. Unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    public void startListening() {
        context.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public void onNewLocation(Location location) {
        final Location previous = lastLocation;

        boolean acceptable = false;
        boolean acceptablePlus = false;
        // Accuracy limits are in meters. Within 20 m is acceptable, and within 10 m also excuses a
        // speed jump.
        acceptable = (location.getAccuracy() <= 20.0f);
        acceptablePlus = (location.getAccuracy() <= 10.0f);

        // With no previous fix, the seventh inaccurate fix in a row is accepted whatever its
        // accuracy.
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

            double distance = location.distanceTo(previous);
            double timeAsSec = (location.getTime() - previous.getTime()) / 1000.0;
            // Speed is in km/h: 100 m in 10 s gives 36. Equal time stamps make the divisor 0,
            // giving Infinity or NaN.
            double speedKph = (distance / timeAsSec) * 3.6;

            // enough time passed and far enough from the previous location?
            if ((location.getTime() - previous.getTime()) >= minTime && !(distance < minDistance)) {
                // Reached only when the fixes are at least minTime ms and minDistance m apart.
                long timeDelta = location.getTime() - previous.getTime();
                // 120000 ms is two minutes.
                boolean timeOutOfBounds = timeDelta > 120000L;
                // True when the new fix is strictly newer than the previous one.
                boolean gracePeriodStart = timeDelta > 0;

                // an accurate location more than two minutes newer is used directly
                if (!timeOutOfBounds || !acceptable) {
                    // check accuracy difference
                    int accuracyDiff = (int) (location.getAccuracy() - previous.getAccuracy());
                    // The cast truncates to whole meters, so 12.7 against 12.1 counts as neither
                    // better nor worse. Much worse means more than 200 m worse.
                    boolean accuracyWorse = accuracyDiff > 0;
                    boolean accuracyBetter = accuracyDiff < 0;
                    boolean accuracyMuchWorse = accuracyDiff > 200;
                    String provider = location.getProvider();
                    String previousProvider = previous.getProvider();
                    // True when both fixes name the same provider or both name none. With
                    // lastSpeed at 10 km/h and 2 s elapsed, speeds up to 110 km/h pass. A newer
                    // fix 5 m less accurate is kept from the same provider but dropped from a
                    // different one.
                    boolean samePosition = provider == null ? previousProvider == null : provider.equals(previousProvider);

                    // reject implausible speed jumps, unless the location is very accurate
                    boolean tooFast = lastSpeed != null && speedKph > timeAsSec * 50.0 + lastSpeed;

                    // accept better accuracy, a newer location that is not worse,
                    // or a newer one that is not much worse from the same provider
                    acceptable = !(tooFast && !acceptablePlus
                            || !accuracyBetter && (!gracePeriodStart || accuracyWorse)
                            && (!gracePeriodStart || accuracyMuchWorse || !samePosition));
                } else {
                    // A fix over two minutes newer and within 20 m skips the accuracy and speed
                    // checks.
                    acceptable = true;
                }
            } else {
                // A fix that is too soon or too close is dropped, and lastSpeed stays as it was.
                acceptable = false;
            }

            if (acceptable) {
                // lastSpeed is the speed since the last accepted fix and is the base for the next
                // speed check.
                lastSpeed = speedKph;
            }
        }

        if (acceptable) {
            // The first accepted fix after construction or clearLastLocation goes to
            // onFirstLocation; later ones go to onLocationUpdate.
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

    /**
     * minTime (ms) and minDistance (m) are stored before the connection check. They drive the
     * filter in onNewLocation even when the request is deferred.
     */
    public void requestUpdates(long minTime, float minDistance) {
        this.minTime = minTime;
        this.minDistance = minDistance;
        boolean connected = apiClient.h();
        if (connected) {
            // Google Fused Location
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.i = 100; // high accuracy

            // How often to check the location
            LocationRequest.g(minTime);
            locationRequest.j = minTime;

            // the fastest we can get position updates
            if (!locationRequest.l) {
                locationRequest.k = (long) (minTime / 6.0);
            }

            LocationRequest.g(minTime);
            locationRequest.l = true;
            locationRequest.k = minTime;

            // block movements that are less than given distance since last location update.
            if (minDistance < 0) {
                // Only negative values fail. Zero passes, and onNewLocation then applies no
                // distance limit.
                String message = new StringBuilder(37).append("invalid displacement: ").append(minDistance).toString();
                throw new IllegalArgumentException(message);
            }
            locationRequest.o = minDistance;

            f.e.b.a.g.a fusedClient = this.fusedClient;
            f.e.b.a.g.b_2 locationCallback = this.locationCallback;

            f.e.b.a.f.g.q request = new f.e.b.a.f.g.q(locationRequest, f.e.b.a.f.g.q.i, null, false, false, false,
                    null, false, false, null, Long.MAX_VALUE);
            // Must run on a thread that has called Looper.prepare(). That thread's looper goes to
            // the listener holder.
            f.b.b.d.c.l(Looper.myLooper() != null, "Can't create handler inside thread that has not called Looper.prepare()");
            Looper myLooper = Looper.myLooper();
            String listenerType = f.e.b.a.g.b_2.class.getSimpleName();
            f.b.b.d.c.j(locationCallback, "Listener must not be null");
            f.b.b.d.c.j(myLooper, "Looper must not be null");
            f.b.b.d.c.j(listenerType, "Listener type must not be null");
            f.e.b.a.c.l.l.i listenerHolder = new f.e.b.a.c.l.l.i<>(myLooper, locationCallback, listenerType);
            f.e.b.a.g.e_2 unregister = new f.e.b.a.g.e_2(fusedClient, listenerHolder);
            f.e.b.a.g.d_2 register = new f.e.b.a.g.d_2(fusedClient, unregister, locationCallback, null, request, listenerHolder);
            f.e.b.a.c.l.l.n registration = new f.e.b.a.c.l.l.n<>(null);
            registration.a = register;
            registration.b = unregister;
            registration.c = listenerHolder;
            registration.d = 2436;
            f.b.b.d.c.b(registration.a != null, "Must set register function");
            f.b.b.d.c.b(registration.b != null, "Must set unregister function");
            f.b.b.d.c.b(registration.c != null, "Must set holder");
            f.e.b.a.c.l.l.i.a key = registration.c.c_3;
            f.b.b.d.c.j(key, "Key must not be null");
            l1 registerOp9 = new l1(registration, registration.c, null, true, registration.d);
            n1 unregisterOp9 = new n1(registration, key);
            Runnable noopRunnable = k1.i;
            f.b.b.d.c.j(registration.c.c_3, "Listener has already been released.");
            f.b.b.d.c.j(key, "Listener has already been released.");
            f.e.b.a.c.l.l.f_2 apiManager = fusedClient.j;
            f.e.b.a.k.e_2<Void> registerTaskCompletionSource = new f.e.b.a.k.e_2<>();
            apiManager.c(registerTaskCompletionSource, registration.d, fusedClient);
            i1 registerOp = new i1(registerOp9, unregisterOp9, noopRunnable);
            z1 registerOp2 = new z1(registerOp, registerTaskCompletionSource);
            Handler handler = apiManager.z;
            handler.sendMessage(handler.obtainMessage(8, new h1(registerOp2, apiManager.u.get(), fusedClient)));

            f.e.b.a.g.a fusedClient2 = this.fusedClient;
            f.e.b.a.c.l.l.r.a taskBuilder = new f.e.b.a.c.l.l.r.a<>(null);
            taskBuilder.a = new a0(fusedClient2);
            taskBuilder.d = 2414;
            f.e.b.a.k.q task = fusedClient2.b(0, taskBuilder.a());
            LocationHolder successListener = new LocationHolder(this);
            Executor executor = f.e.b.a.k.f_2.a;
            f.e.b.a.k.o listenerQueue = task.b;
            int taskConstant = f.e.b.a.k.r.a;
            listenerQueue.a(new f.e.b.a.k.m<>(executor, successListener));
            task.i();
        } else {
            // The stored minTime and minDistance are reused when resumePending repeats the
            // request.
            requestPending = true;
        }
    }

    /**
     * The next accepted fix goes to onFirstLocation without distance or speed checks. lastSpeed is
     * kept, so the check after that compares against the speed from before the reset.
     */
    public void clearLastLocation() {
        lastLocation = null;
        if (apiClient.h()) {
            fusedClient.d(locationCallback);
        }
    }

    public void stopListening() {
        context.unregisterReceiver(providerReceiver);
    }

}
