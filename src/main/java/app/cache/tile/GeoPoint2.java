package app.cache.tile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Latitude/longitude pair that can be passed through a Parcel.
 */
public class GeoPoint2 implements Parcelable {

    public double latitude;
    public double longitude;

    public GeoPoint2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact class, so a subclass instance is never equal to a GeoPoint2.
        if (GeoPoint2.class != obj.getClass()) return false;
        GeoPoint2 other = (GeoPoint2) obj;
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
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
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

    public GeoPoint2(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Parcelable.Creator<GeoPoint2> CREATOR = new Parcelable.Creator<GeoPoint2>() {
        public GeoPoint2 createFromParcel(Parcel in) {
            return new GeoPoint2(in);
        }

        public GeoPoint2[] newArray(int size) {
            return new GeoPoint2[size];
        }
    };
}
