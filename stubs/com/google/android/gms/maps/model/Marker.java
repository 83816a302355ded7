// Stand-in for the Google Maps SDK's Marker (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/** A marker kept by the map: every property set through its options or setters is kept. */
public final class Marker extends MapObject {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float infoWindowAnchorU;
    private float infoWindowAnchorV;
    private float rotation;
    private boolean flat;
    private boolean draggable;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        // Every marker passes 0 here where Polygon and Polyline pass their options' zIndex,
        // because these MarkerOptions carry no z-index; in the SDK a marker's z-index comes from
        // MarkerOptions.zIndex, which also defaults to 0.
        super(map, 0f, options.visible);
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        infoWindowAnchorU = options.infoWindowAnchorU;
        infoWindowAnchorV = options.infoWindowAnchorV;
        rotation = options.rotation;
        flat = options.flat;
    }

    public void remove() {
        infoWindowShown = false;
        super.remove();
    }

    /**
     * Asks the map's InfoWindowAdapter for the window (then for its contents), as the SDK does; the
     * window counts as shown when the adapter gives a view or the marker has a title.
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        infoWindowShown = visible && (view != null || title != null);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only: the icon set through the options or setIcon. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
