// Stand-in for the Google Maps SDK's LatLngBounds (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import java.util.Objects;

/**
 * A latitude/longitude rectangle. A southwest longitude greater than the northeast one means the
 * rectangle crosses the 180th meridian.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        Objects.requireNonNull(southwest, "southwest must not be null.");
        Objects.requireNonNull(northeast, "northeast must not be null.");
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * With no equals here, bounds compare by identity, unlike the SDK, which compares their
     * corners.
     */
    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
