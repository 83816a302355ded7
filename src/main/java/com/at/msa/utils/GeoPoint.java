/*
 * Holds a position with an optional altitude and an optional timestamp. Jackson encodes it as a
 * compact numeric array, [latitude, longitude], optionally followed by altitude and then epoch
 * milliseconds, through the nested serializer and deserializer. Android moves it through a Parcel
 * that carries the LatLng followed by the two nullable values as Serializable objects. It can be
 * built from an android Location, from another GeoPoint, or from its parts.
 */
package com.at.msa.utils;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Date;

/**
 * These annotations route every Jackson read and write of this type through the nested classes
 * below.
 */
@JsonSerialize(using = GeoPoint.GeoPointSerializer.class)
@JsonDeserialize(using = GeoPoint.GeoPointDeserializer.class)
public class GeoPoint implements Parcelable {

    public LatLng latLng;
    /**
     * Null means the altitude is unknown. The serializer then writes only latitude and longitude.
     */
    public Double altitude;
    /**
     * Null means no time is known. The timestamp is only written to JSON when altitude is also
     * present.
     */
    public Date timeStamp;

    public GeoPoint(LatLng latLng, Double altitude, Date timeStamp) {
        this.latLng = latLng;
        this.altitude = altitude;
        this.timeStamp = timeStamp;
    }

    public GeoPoint(LatLng latLng, Double altitude) {
        this.latLng = latLng;
        this.altitude = altitude;
        this.timeStamp = null;
    }

    /**
     * Altitude and timestamp keep their default value of null.
     */
    public GeoPoint(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * latLng gets a new LatLng instance, while altitude and timeStamp refer to the same objects as
     * in the source.
     */
    public GeoPoint(GeoPoint geoPoint) {
        this.latLng = new LatLng(geoPoint.latLng.latitude, geoPoint.latLng.longitude);
        this.altitude = geoPoint.altitude;
        this.timeStamp = geoPoint.timeStamp;
    }

    public GeoPoint(Location loc) {
        final LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        // A Location without altitude gives null rather than a zero altitude.
        final Double altitude = loc.hasAltitude() ? loc.getAltitude() : null;
        final Date timeStamp = new Date(loc.getTime());
        this.latLng = latLng;
        this.altitude = altitude;
        this.timeStamp = timeStamp;
    }

    public static class GeoPointDeserializer extends StdDeserializer {

        public GeoPointDeserializer() {
            this(null);
        }

        public GeoPointDeserializer(Class<?> vc) {
            super(vc);
        }

        @Override
        public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return readGeoPoint(jp);
        }

        /**
         * The element count selects the fields: 2 gives the position only, 3 adds altitude, and 4
         * or more also adds the timestamp from index 3. Elements past index 3 are ignored.
         */
        public GeoPoint readGeoPoint(JsonParser p) throws IOException {
            JsonNode node;

            // Reads the whole value as a JSON tree
            node = p.getCodec().readTree(p);
            if (node == null) {
                node = NullNode.instance;
            }

            // asDouble on a non-numeric element yields 0.0 rather than an error.
            final double latitude = node.get(0).asDouble();
            final double longtiude = node.get(1).asDouble();

            Double altitude = null;
            Date timestamp = null;
            if (node.size() >= 4) {
                altitude = node.get(2).asDouble();
                // Index 3 holds epoch milliseconds, the same value the serializer writes with
                // getTime.
                timestamp = new Date(node.get(3).asLong());
            } else if (node.size() == 3) {
                altitude = node.get(2).asDouble();
            }

            return new GeoPoint(new LatLng(latitude, longtiude), altitude, timestamp);
        }
    }

    public static class GeoPointSerializer extends StdSerializer {
        public GeoPointSerializer() {
            this(null);
        }

        public GeoPointSerializer(Class<GeoPoint> vc) {
            super(vc);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            GeoPoint geoPoint = (GeoPoint) value;
            writeCoordinates(geoPoint, gen);
        }

        public void writeCoordinates(GeoPoint geoPoint, JsonGenerator gen) throws IOException {
            final Double altitude = geoPoint.altitude;
            final Date timeStamp = geoPoint.timeStamp;

            // When altitude is missing, a present timestamp is dropped, because the reader can
            // only place a timestamp after an altitude.
            if (altitude == null || timeStamp == null) {
                if (altitude == null) {
                    gen.writeArray(new double[]{geoPoint.latLng.latitude, geoPoint.latLng.longitude}, 0, 2);
                } else {
                    gen.writeArray(new double[]{geoPoint.latLng.latitude, geoPoint.latLng.longitude, altitude}, 0, 3);
                }
            } else {
                // The milliseconds are written as a double inside the array, and the reader turns
                // them back into a long with asLong.
                gen.writeArray(new double[]{geoPoint.latLng.latitude, geoPoint.latLng.longitude, altitude, timeStamp.getTime()}, 0, 4);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, latLng then altitude then timeStamp, must match the read order in
        // CREATOR. writeSerializable is used so that a null altitude or timestamp survives the
        // trip.
        dest.writeParcelable(this.latLng, flags);
        dest.writeSerializable(altitude);
        dest.writeSerializable(timeStamp);
    }

    public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
        public GeoPoint createFromParcel(Parcel in) {
            final LatLng latLng = in.readParcelable(LatLng.class.getClassLoader());
            final Double altitude = (Double) in.readSerializable();
            final Date timeStamp = (Date) in.readSerializable();
            return new GeoPoint(latLng, altitude, timeStamp);
        }

        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
}
