/*
 * Holds a mutable latitude/longitude pair with value equality, simple vector arithmetic, Jackson
 * JSON creation and Parcel round-tripping. plus, minus and difference always return new instances
 * and leave both operands unchanged, so a result can serve as an offset such as a tile size. The
 * Parcel constructor and writeToParcel must keep the same field order, and Android uses CREATOR to
 * rebuild instances from a Parcel.
 */
package com.at.msa.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Latitude/longitude pair that can be passed through a Parcel; a tile size is kept as one too.
 */
public class LatLng implements Parcelable {

    /**
     * Both fields are public and mutable. Changing one after the object has been put in a
     * hash-based collection changes its hashCode, and the entry can then no longer be found.
     */
    public double latitude;
    public double longitude;

    /** Also the JSON form the route server sends: {"latitude": .., "longitude": ..}. */
    @JsonCreator
    public LatLng(@JsonProperty("latitude") double latitude, @JsonProperty("longitude") double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng plus(LatLng other) {
        return new LatLng(latitude + other.latitude, longitude + other.longitude);
    }

    public LatLng minus(LatLng other) {
        return new LatLng(latitude - other.latitude, longitude - other.longitude);
    }

    /** a - b */
    public static LatLng difference(LatLng a, LatLng b) {
        return a.minus(b);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact class, so a subclass instance is never equal to a LatLng.
        if (LatLng.class != obj.getClass()) return false;
        LatLng other = (LatLng) obj;
        // Coordinates are compared exactly, with no tolerance.
        if (longitude != other.longitude) return false;
        return latitude == other.latitude;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(longitude);
        // The 64 bits of each double are folded to 32 by XOR of the high and low halves. The two
        // results are then combined with the usual multiply-by-31 pattern, longitude first.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints as [latitude,longitude]: for example, latitude 48.2 and longitude 16.37 give
        // [48.2,16.37].
        return new StringBuilder("[").append(latitude).append(",").append(longitude).append("]").toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor: latitude first, then longitude.
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        public LatLng createFromParcel(Parcel in) {
            return new LatLng(in);
        }

        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
