/*
 * Camera pose value holding target, bearing, tilt and zoom, with equals and hashCode kept
 * consistent with each other.
 */
package app.kml.icon;

import com.at.msa.utils.LatLng;

import java.util.Objects;

public class CameraState {
    public LatLng target;
    public float bearing;
    public float tilt;
    public float zoom;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraState)) return false;
        CameraState other = (CameraState) o;
        // Float.compare is used rather than ==, so NaN equals NaN and 0.0f is unequal to -0.0f.
        if (Float.compare(other.bearing, bearing) != 0) return false;
        if (Float.compare(other.tilt, tilt) != 0) return false;
        if (Float.compare(other.zoom, zoom) != 0) return false;
        return Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
        int hash = (target != null ? target.hashCode() : 0);
        // The != 0.0f test is also false for -0.0f, so 0.0f and -0.0f hash alike even though
        // equals treats them as different; equal states still always hash equally.
        hash = 31 * hash + (bearing != 0.0f ? Float.floatToIntBits(bearing) : 0);
        hash = 31 * hash + (tilt != 0.0f ? Float.floatToIntBits(tilt) : 0);
        hash = 31 * hash + (zoom != 0.0f ? Float.floatToIntBits(zoom) : 0);
        return hash;
    }
}
