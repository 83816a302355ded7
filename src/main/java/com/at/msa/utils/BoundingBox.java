/*
 * Represents a geographic rectangle by its southwest and northeast corners and answers questions
 * about it: its center, its corners, its size in meters and whether a point lies inside.
 * Longitudes may wrap, so a box whose west longitude is larger than its east longitude spans the
 * 180 degree meridian; getCenter, contains and Builder.include all handle that case. Instances
 * travel between components as a Parcel of the two corners, and fromJson reads them from arrays of
 * the form [latitude, longitude].
 */
package com.at.msa.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoundingBox implements Parcelable {

    /**
     * Public and mutable; getCenter, getCorners, contains and the size methods read both corners
     * without null checks, while hashCode and toString allow null.
     */
    public LatLng southWest;
    public LatLng northEast;

    public BoundingBox(LatLng southWest, LatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    public BoundingBox() {
    }

    /**
     * Width times height in meters, with each side measured by MsaUtils.distanceBetween.
     */
    public final double getAreaInMeters() {
        return getWidthInMeters() * getHeightInMeters();
    }

    /**
     * calculate bounding box center.
     *
     * @return the center
     */
    public final LatLng getCenter() {
        double north = northEast.latitude;
        double east = northEast.longitude;
        // For example, with southwest longitude 170 and northeast longitude -170, east becomes 190
        // and the center longitude is (170 + 190) / 2 = 180.
        if (!(southWest.longitude <= east)) {
            // make sure east is really east, aka larger than WEST
            // this only happens if the box crosses the 180 degree line!
            east += 360;
        }

        return new LatLng((southWest.latitude + north) / 2, (southWest.longitude + east) / 2);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BoundingBox)) {
            return false;
        }
        BoundingBox that = (BoundingBox) o;
        return southWest.equals(that.southWest) && northEast.equals(that.northEast);
    }

    @Override
    public final int hashCode() {
        // Null corners hash as 0, so an empty box from the no-argument constructor still has a
        // hash code.
        int result = southWest == null ? 0 : southWest.hashCode();
        return 31 * result + (northEast == null ? 0 : northEast.hashCode());
    }

    /**
     * returns the 4 corners of this bbox
     * first lat/long = southwest
     * starting from there clockwise:
     * northwest
     * northeast
     * southeast
     *
     * @return a list with the 4 corners
     */
    public ArrayList<LatLng> getCorners() {
        // Corners are built from the two stored corners alone, so for a box that crosses 180
        // degrees the western corners keep the larger longitude.
        ArrayList<LatLng> corners = new ArrayList<>();
        corners.add(southWest);
        corners.add(new LatLng(northEast.latitude, southWest.longitude));
        corners.add(northEast);
        corners.add(new LatLng(southWest.latitude, northEast.longitude));

        return corners;
    }

    /**
     * Measures along the eastern edge, from the southern latitude to the northern latitude at the
     * same longitude.
     */
    public final double getHeightInMeters() {
        return MsaUtils.distanceBetween(new LatLng(southWest.latitude, northEast.longitude), northEast);
    }

    /**
     * Measures along the northern edge, from the western longitude to the eastern longitude at the
     * same latitude.
     */
    public final double getWidthInMeters() {
        return MsaUtils.distanceBetween(new LatLng(northEast.latitude, southWest.longitude), northEast);
    }

    @Override
    public String toString() {
        return "[" + (southWest == null ? "null" : southWest.toString()) + " ; " + (northEast == null ? "null" : northEast.toString()) + "]";
    }

    public String toJsonString() {
        return "{ southWest: " + (southWest == null ? "null" : southWest.toString()) + ", northEast: " + (northEast == null ? "null" : northEast.toString()) + "}";
    }

    /**
     * Returns null when the string is not valid JSON, when either key is missing, or when an
     * element is not a number.
     */
    public static BoundingBox fromJson(String jsonString) {
        LatLng southWest;
        LatLng northEast;
        try {
            JSONObject jsonBoundingBox = new JSONObject(jsonString);
            // Each corner must be a JSON array holding latitude at index 0 and longitude at index
            // 1.
            JSONArray southWestJSON = jsonBoundingBox.getJSONArray("southWest");
            JSONArray northEastJSON = jsonBoundingBox.getJSONArray("northEast");

            southWest = new LatLng(southWestJSON.getDouble(0), southWestJSON.getDouble(1));
            northEast = new LatLng(northEastJSON.getDouble(0), northEastJSON.getDouble(1));
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }

        return new BoundingBox(southWest, northEast);
    }

    public static final Creator<BoundingBox> CREATOR = new Creator<BoundingBox>() {
        @Override
        public BoundingBox createFromParcel(Parcel in) {
            final LatLng southWest = in.readParcelable(LatLng.class.getClassLoader());
            final LatLng northEast = in.readParcelable(LatLng.class.getClassLoader());
            return new BoundingBox(southWest, northEast);
        }

        @Override
        public BoundingBox[] newArray(int size) {
            return new BoundingBox[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, southwest then northeast, must match the read order in CREATOR.
        dest.writeParcelable(southWest, flags);
        dest.writeParcelable(northEast, flags);
    }

    /**
     * Latitude never wraps, so it uses a plain range test, with both edges inclusive.
     */
    public final boolean contains(LatLng latLng) {
        double lat = latLng.latitude;
        double lon = latLng.longitude;

        boolean latOK = (southWest.latitude <= lat) && (lat <= northEast.latitude);

        boolean lonOK;

        if (southWest.longitude <= northEast.longitude) {
            lonOK = (southWest.longitude <= lon) && (lon <= (this.northEast.longitude));
        } else {
            // A wrapping box covers everything east of west or west of east. With west 170 and
            // east -170, longitude 175 is inside and longitude 0 is outside.
            lonOK = ((southWest.longitude <= lon) || (lon <= this.northEast.longitude));
        }

        return latOK && lonOK;
    }

    /**
     * Grows a box one point at a time. Calling build before any include yields corners made of NaN
     * values.
     */
    public static final class Builder {

        private double south = Double.NaN;
        private double north = Double.NaN;
        private double east = Double.NaN;
        private double west = Double.NaN;

        public final Builder include(LatLng latLng) {
            // NaN marks "no point yet", so the first point sets both south and north.
            south = (java.lang.Double.isNaN(south) ? latLng.latitude : java.lang.Math.min(south, latLng.latitude));
            north = (java.lang.Double.isNaN(north) ? latLng.latitude : java.lang.Math.max(north, latLng.latitude));

            double lon = latLng.longitude;

            // The first point sets west here and then falls through to set east too, which gives a
            // box of zero width.
            if (java.lang.Double.isNaN(west)) {
                west = lon;
            } else {
                boolean contained = west <= east
                        ? west <= lon && lon <= east
                        : west <= lon || lon <= east;
                if (contained) {
                    return this;
                }
                // extend the box on the side that is nearer to the new longitude
                if ((west - lon + 360.0) % 360.0 < (lon - east + 360.0) % 360.0) {
                    west = lon;
                    return this;
                }
            }
            east = lon;
            return this;
        }

        public final BoundingBox build() {
            return new BoundingBox(new LatLng(south, west), new LatLng(north, east));
        }
    }

}
