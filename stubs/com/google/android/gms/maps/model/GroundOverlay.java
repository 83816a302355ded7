// Stand-in for the Google Maps SDK's GroundOverlay (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A ground overlay kept by the map: every property set through its options or setters is kept. */
public final class GroundOverlay extends MapObject {
    private final BitmapDescriptor image;
    private LatLngBounds bounds;
    private float transparency;

    /** Made by GoogleMap.addGroundOverlay. */
    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        // This accepts options with no image or bounds, which the SDK rejects when the overlay is
        // added.
        super(map, options.zIndex, options.visible);
        image = options.image;
        bounds = options.bounds;
        transparency = options.transparency;
    }

    /** Stand-in only: the image set through the options. */
    public BitmapDescriptor getImage() {
        return image;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setTransparency(float transparency) {
        if (transparency < 0.0f || transparency > 1.0f) {
            throw new IllegalArgumentException("Transparency must be in the range [0..1]");
        }
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }
}
