/*
 * Carries one map edit (its overlay id, an int type code, up to three positions, an optional point
 * index and serializable extras) and makes it Parcelable so it can travel between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order: name, type,
 * origin, destination, waypoint, level, extras. The type goes into the parcel as a name string
 * from EnumLookups, so the code survives a round trip only if parseEditionModeTypeName maps that
 * name back to the same int.
 */
package app.map.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.at.msa.utils.LatLng;

import app.enums.EnumLookups;

import java.io.Serializable;

public class MapOverlayItem implements Parcelable {
    public final Serializable[] extras;
    public final int type;
    public final LatLng origin;
    public final LatLng destination;
    /**
     * Boxed so that an item can have no point index; getPointIndex then returns null.
     */
    public final Integer level;
    public final LatLng waypoint;
    /**
     * The only non-final field, so an item can be renamed after construction; getId reads it.
     */
    public String name;

    public MapOverlayItem(String name, int type, LatLng origin, LatLng destination, LatLng waypoint, Integer level, Serializable[] extras) {
        this.name = name;
        this.type = type;


        this.origin = origin;
        this.destination = destination;
        this.waypoint = waypoint;

        this.level = level;

        this.extras = extras;
    }

    /**
     * Edit kinds, as the int codes of EnumLookups.parseEditionModeTypeName.
     */
    public static final class MapActionType {
        public static final int MARKER_ADDED = 1;
        public static final int MARKER_DELETED = 2;
        public static final int MARKER_MOVED = 3;
        public static final int POLYLINE_ADDED = 4;
        public static final int POLYLINE_DELETED = 5;
        public static final int POLYLINE_POINT_ADDED = 6;
        public static final int POLYLINE_POINT_DELETED = 7;
        public static final int POLYLINE_POINT_MOVED = 8;
        public static final int POLYLINE_MOVED = 9;
        /**
         * Codes 10, 17 and 24 are not defined here, so a lookup that yields them matches no
         * constant.
         */
        public static final int MULTI_POLYLINE_ADDED = 11;
        public static final int MULTI_POLYLINE_DELETED = 12;
        public static final int MULTI_POLYLINE_POINT_ADDED = 13;
        public static final int MULTI_POLYLINE_POINT_DELETED = 14;
        public static final int MULTI_POLYLINE_POINT_MOVED = 15;
        public static final int MULTI_POLYLINE_MOVED = 16;
        public static final int POLYGON_ADDED = 18;
        public static final int POLYGON_DELETED = 19;
        public static final int POLYGON_POINT_ADDED = 20;
        public static final int POLYGON_POINT_DELETED = 21;
        public static final int POLYGON_POINT_MOVED = 22;
        public static final int POLYGON_MOVED = 23;
        public static final int GROUND_OVERLAY_DELETED = 25;
        public static final int GROUND_OVERLAY_MOVED = 26;
        public static final int GROUND_OVERLAY_RESIZED = 27;

        private MapActionType() {
        }
    }

    /** Id of the edited overlay. */
    public String getId() {
        return name;
    }

    public LatLng getPosition() {
        return origin;
    }

    /**
     * The previous position reads the destination field and the new position reads the waypoint
     * field, so whoever builds an item must pass the old location as destination and the new one
     * as waypoint.
     */
    public LatLng getPreviousPosition() {
        return destination;
    }

    public LatLng getNewPosition() {
        return waypoint;
    }

    /** Index of the edited point. */
    public Integer getPointIndex() {
        return level;
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(EnumLookups.editionModeTypeName(this.type));

        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.destination, flags);
        dest.writeParcelable(this.waypoint, flags);

        // writeValue tags the value with its type, so a null level round-trips; the constructor
        // reads it back with readValue and a cast.
        dest.writeValue(level);

        // The whole array is written as one Serializable object, so each element must be
        // serializable for the write to succeed.
        dest.writeSerializable(this.extras);
    }

    public MapOverlayItem(Parcel in) {
        this.name = in.readString();
        this.type = EnumLookups.parseEditionModeTypeName(in.readString());

        // The LatLng class loader lets the parcel instantiate each stored position; a null
        // position read back stays null.
        this.origin = in.readParcelable(LatLng.class.getClassLoader());
        this.destination = in.readParcelable(LatLng.class.getClassLoader());
        this.waypoint = in.readParcelable(LatLng.class.getClassLoader());

        this.level = (Integer) in.readValue(Integer.class.getClassLoader());

        this.extras = (Serializable[]) in.readSerializable();
    }

    /**
     * Android looks up this static field by name to rebuild items; it delegates to the Parcel
     * constructor and sizes arrays on request.
     */
    public static final Creator<MapOverlayItem> CREATOR = new Creator() {
        @Override
        public MapOverlayItem createFromParcel(Parcel parcel) {
            return new MapOverlayItem(parcel);
        }

        @Override
        public MapOverlayItem[] newArray(int i) {
            return new MapOverlayItem[i];
        }
    };
}
