// Stand-in for the Google Maps SDK's CameraUpdate (not served: needs Google Play services)
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change, made by CameraUpdateFactory and worked out against the map when applied. */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
