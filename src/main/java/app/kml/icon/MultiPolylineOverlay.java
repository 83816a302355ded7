/*
 * Multi-part line overlay: paths holds the parts, and the edit methods change that list in place,
 * then pass the same list to onPathsChanged. Unlike the plain setters, offsetBy, insertPoint and
 * removePoint notify without checking handle. The index-based methods do nothing, and do not
 * notify, when the part or point index is out of range.
 */
package app.kml.icon;

import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;

import java.util.ArrayList;
import java.util.Date;

/**
 * Polyline made of several parts, each an ordered list of points.
 */
public abstract class MultiPolylineOverlay extends BaseOverlay {
    public Integer width = null;
    public Double opacity = null;
    public boolean geodesic = false;
    public ArrayList<ArrayList<GeoPoint>> paths = new ArrayList<>();

    /**
     * Each GeoPoint object stays in place; only its latLng is replaced by latLng.plus(t).
     */
    public void offsetBy(LatLng t) {
        for (int i = 0; i < paths.size(); i++) {
            for (int j = 0; j < paths.get(i).size(); j++) {
                paths.get(i).get(j).latLng = paths.get(i).get(j).latLng.plus(t);
            }
        }
        onPathsChanged(paths);
    }

    public abstract void onPathsChanged(ArrayList<ArrayList<GeoPoint>> paths);

    public abstract void onOpacityChanged(Double opacity);

    /**
     * position may equal the part's size, which appends. For a 3-point part, positions 0 to 3 are
     * accepted and 4 is ignored without notifying.
     */
    public void insertPoint(int partIndex, int position, LatLng value, Date when, Double alt) {
        if (paths != null && partIndex >= 0 && partIndex < paths.size() && position >= 0 &&
                position <= paths.get(partIndex).size()) {
            paths.get(partIndex).add(position, new GeoPoint(value, alt, when));
            onPathsChanged(paths);
        }
    }

    /**
     * Returns null for a null paths list or for any out-of-range part or index.
     */
    public LatLng getPointAt(int part, int i) {
        if (paths == null) {
            return null;
        }
        if (part >= 0 && part < paths.size() && i >= 0 && i < paths.get(part).size()) {
            return paths.get(part).get(i).latLng;
        }
        return null;
    }

    public void removePoint(int part, int i) {
        if (paths != null && part >= 0 && part < paths.size() && i >= 0 && i < paths.get(part).size()) {
            paths.get(part).remove(i);
            onPathsChanged(paths);
        }
    }

    public void setWidth(Integer value) {
        this.width = value;
        if (handle != null) {
            onWidthChanged(value);
        }
    }

    public Integer getColor() {
        return width;
    }

    /** Sets the line colour, which this class keeps in width. */
    public void setColor(Integer value) {
        setWidth(value);
    }

    public abstract void onWidthChanged(Integer width);

    /**
     * Keeps the caller's list itself, so later in-place edits made here also change that list.
     */
    public void setPaths(ArrayList<ArrayList<GeoPoint>> paths) {
        this.paths = paths;
        if (handle != null) {
            onPathsChanged(paths);
        }
    }

    public ArrayList<ArrayList<GeoPoint>> getPoints() {
        return paths;
    }

    public void setPoints(ArrayList<ArrayList<GeoPoint>> points) {
        setPaths(points);
    }

    public void setOpacity(Double value) {
        this.opacity = value;
        if (handle != null) {
            onOpacityChanged(value);
        }
    }
}
