// Stand-in for the Google Maps SDK's Polygon (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/** A polygon kept by the map: every property set through its options or setters is kept. */
public final class Polygon extends MapObject {
    private List<LatLng> points;
    private List<List<LatLng>> holes;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(GoogleMap map, PolygonOptions options) {
        super(map, options.zIndex, options.visible);
        points = new ArrayList<>(options.points);
        holes = copy(options.holes);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    private static List<List<LatLng>> copy(List<? extends List<LatLng>> holes) {
        List<List<LatLng>> out = new ArrayList<>();
        for (List<LatLng> hole : holes) {
            out.add(new ArrayList<>(hole));
        }
        return out;
    }

    /**
     * These setters only store a copy of the value. This stub draws nothing, while the SDK's
     * Polygon redraws the shape on the map when a property changes.
     */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setHoles(List<? extends List<LatLng>> holes) {
        this.holes = copy(holes);
    }

    public List<List<LatLng>> getHoles() {
        return copy(holes);
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }
}
