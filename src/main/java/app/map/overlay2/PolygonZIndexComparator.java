/*
 * Raw comparator that casts both arguments to polygons, so a list of anything else fails with a
 * class cast.
 */
package app.map.overlay2;

import app.kml.icon.PolygonOverlay;

import java.util.Comparator;

// sorts polygons by descending z-index
public final class PolygonZIndexComparator implements Comparator {
    public static final PolygonZIndexComparator INSTANCE = new PolygonZIndexComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // Comparing z 3 with z 8 yields 8 - 3 = 5, which puts the z 8 polygon first.
        return ((PolygonOverlay)o2).zIndex - ((PolygonOverlay)o1).zIndex;
    }
}
