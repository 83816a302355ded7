// Stand-in for the Google Maps SDK's CameraUpdateFactory (not served: needs Google Play services)
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Objects;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Unlike the SDK, these factory methods work before any map is ready or MapsInitializer has
     * run, where the SDK's throw until then.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        Objects.requireNonNull(latLng, "latLng must not be null");
        return new CameraUpdate(map -> CameraPosition.builder(map.camera).target(latLng).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        Objects.requireNonNull(latLng, "latLng must not be null");
        return new CameraUpdate(map -> CameraPosition.builder(map.camera).target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        Objects.requireNonNull(cameraPosition, "cameraPosition must not be null");
        return new CameraUpdate(map -> cameraPosition);
    }

    /**
     * Centres the bounds (north up, no tilt) at the greatest zoom that shows them whole inside the
     * map's padded area less padding pixels on each side; needs the map view laid out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        Objects.requireNonNull(bounds, "bounds must not be null");
        return new CameraUpdate(map -> new Projection(map).fit(bounds, padding));
    }
}
