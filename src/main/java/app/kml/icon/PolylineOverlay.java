/*
 * Single line overlay over a list of GeoPoint. The edits change points in place and call
 * onPointsChanged with that same list. The index-based edits check the range and otherwise do
 * nothing. Unlike setWidth, setPoints and setOpacity, the edits offsetBy, insertPoint, removePoint
 * and setPointAt notify whether or not handle is set.
 */
package app.kml.icon;

import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;

import java.util.ArrayList;
import java.util.Date;

/**
 * Ordered sequence of points joined by line segments.
 */
public abstract class PolylineOverlay extends BaseOverlay {
    public Integer width = null;
    public Double opacity = null;

    public boolean geodesic = false;
    public ArrayList<GeoPoint> points = new ArrayList<>();

    public void offsetBy(LatLng t) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).latLng = points.get(i).latLng.plus(t);
        }
        onPointsChanged(points);
    }

    /**
     * A position equal to points.size() appends; larger or negative values are ignored without
     * notifying.
     */
    public void insertPoint(int position, LatLng value, Date when, Double alt) {
        if (points != null && position >= 0 && position <= points.size()) {
            points.add(position, new GeoPoint(value, alt, when));
            onPointsChanged(points);
        }
    }

    public LatLng getPointAt(int i) {
        if (points == null) {
            return null;
        }
        if (i >= 0 && i < points.size()) {
            return points.get(i).latLng;
        }
        return null;
    }

    public void removePoint(int i) {
        if (points != null && i >= 0 && i < points.size()) {
            points.remove(i);
            onPointsChanged(points);
        }
    }

    public void setWidth(Integer value) {
        this.width = value;
        if (handle != null) {
            onWidthChanged(value);
        }
    }

    /** Sets the line colour, which this class keeps in width. */
    public void setColor(Integer value) {
        setWidth(value);
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setPoints(ArrayList<GeoPoint> value) {
        this.points = value;
        if (handle != null) {
            onPointsChanged(value);
        }
    }

    public void setOpacity(Double value) {
        this.opacity = value;
        if (handle != null) {
            onOpacityChanged(value);
        }
    }

    /**
     * Only latLng is replaced; the rest of that GeoPoint, as built by its constructor, stays as it
     * was.
     */
    public void setPointAt(int position, LatLng value) {
        if (points != null && position >= 0 && position < points.size()) {
            points.get(position).latLng = value;
            onPointsChanged(points);
        }
    }

    public abstract void onWidthChanged(Integer width);

    public abstract void onPointsChanged(ArrayList<GeoPoint> points);

    public abstract void onOpacityChanged(Double opacity);
}
