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

import java.util.Date;

/**
 * A point is written as a bare JSON array, not as an object.
 */
@JsonSerialize(using = GeoPoint.GeoPointSerializer.class)
@JsonDeserialize(using = GeoPoint.GeoPointDeserializer.class)
public class GeoPoint implements Parcelable {

    public LatLng latLng;
    public Double altitude;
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

    public GeoPoint(LatLng latLng) {
        // altitude and timeStamp stay null.
        this.latLng = latLng;
    }

    public GeoPoint(GeoPoint geoPoint) {
        // The LatLng is copied, but the same Date instance is shared with the source.
        this.latLng = new LatLng(geoPoint.latLng.latitude, geoPoint.latLng.longitude);
        this.altitude = geoPoint.altitude;
        this.timeStamp = geoPoint.timeStamp;
    }

    public GeoPoint(Location loc) {
        final LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        // altitude is null when the Location has none. The time is taken as epoch milliseconds.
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
        public Object deserialize(JsonParser jp, DeserializationContext ctxt) {
            return readGeoPoint(jp);
        }

        public GeoPoint readGeoPoint(JsonParser p) {
            JsonNode node;

            // Reads the whole value as a JSON tree
            ObjectMapper context = (ObjectMapper) p.h();
            DeserializationConfig config = context.t;
            JsonToken t = p.k();
            if (t == null && p.T() == null) {
                node = null;
            } else {
                JavaType rootType = ObjectMapper.i;
                JsonToken t0 = context._initForReading(p, rootType);

                DefaultDeserializationContext.Impl ctxt0 = (DefaultDeserializationContext.Impl) context.u;
                DefaultDeserializationContext.Impl ctxt1 = new DefaultDeserializationContext.Impl(ctxt0, config, p);
                Object t1;

                if (t0 == JsonToken.VALUE_NULL) {
                    t1 = context._findRootDeserializer(ctxt1, rootType).c(ctxt1);
                } else if (t0 == JsonToken.END_ARRAY || t0 == JsonToken.END_OBJECT) {
                    t1 = null;
                } else {
                    JsonDeserializer<Object> rootDeserializer = context._findRootDeserializer(ctxt1, rootType);
                    PropertyName t2 = config.p_2;
                    boolean unwrapRoot = t2 == null ? config.isEnabled(DeserializationFeature.UNWRAP_ROOT_VALUE) : !t2.e();
                    if (unwrapRoot)
                        t1 = context._unwrapAndDeserialize(p, ctxt1, config, rootType, rootDeserializer);
                    else
                        t1 = rootDeserializer.deserialize(p, ctxt1);
                }

                p.c();
                if (config.isEnabled(DeserializationFeature.FAIL_ON_TRAILING_TOKENS))
                    context._verifyNoTrailingTokens(p, ctxt1, rootType);
                node = (JsonNode) t1;

                if (node == null) {
                    node = NullNode.i;
                }
            }

            // Elements 0 and 1 are read into latitude and longitude, mirroring the order in
            // writeCoordinates.
            final double latitude = node.r(0).p();
            final double longtiude = node.r(1).p();

            Double altitude = null;
            Date timestamp = null;
            // Four or more elements also carry altitude and time. Three carry altitude only. Fewer
            // leave both null.
            if (node.size() >= 4) {
                altitude = node.r(2).p();
                timestamp = new Date(node.r(3).s());
            } else if (node.size() == 3) {
                altitude = node.r(2).p();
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
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) {
            GeoPoint geoPoint = (GeoPoint) value;
            writeCoordinates(geoPoint, gen);
        }

        public void writeCoordinates(GeoPoint geoPoint, JsonGenerator gen) {
            final Double altitude = geoPoint.altitude;
            final Date timeStamp = geoPoint.timeStamp;

            // A timestamp is only written when an altitude is present too. Without altitude only
            // latitude and longitude go out, so a lone timestamp is not kept.
            if (altitude == null || timeStamp == null) {
                if (altitude == null) {
                    gen.writeArray(new double[]{geoPoint.latLng.latitude, geoPoint.latLng.longitude}, 0, 2);
                } else {
                    gen.writeArray(new double[]{geoPoint.latLng.latitude, geoPoint.latLng.longitude, altitude}, 0, 3);
                }
            } else {
                // Epoch milliseconds are written as a double, which holds them exactly well below
                // 2^53.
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
        // The write order latLng, altitude, timeStamp must match createFromParcel. Null altitude
        // or time goes through writeSerializable.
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
