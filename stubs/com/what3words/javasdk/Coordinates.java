// Stand-in for the what3words on-device SDK's Coordinates (not served: proprietary engine and word data)
package com.what3words.javasdk;

/** A WGS84 point in degrees. */
public final class Coordinates {
    public final double lat;
    public final double lng;

    public Coordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
