// Stand-in for Google Play services' LocationCallback (not served: needs Google Play services)
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
