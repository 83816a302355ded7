// Stand-in for the Google Maps SDK's GroundOverlay (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A ground overlay kept by the map: every property set through its options or setters is kept. */
public final class GroundOverlay {
    private final GoogleMap map;
    private final BitmapDescriptor image;
    private LatLngBounds bounds;
    private float transparency;
    private float zIndex;
    private boolean visible;
    private Object tag;

    /** Made by GoogleMap.addGroundOverlay. */
    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        image = options.image;
        bounds = options.bounds;
        transparency = options.transparency;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    public void remove() {
        map.getObjects().remove(this);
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

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
