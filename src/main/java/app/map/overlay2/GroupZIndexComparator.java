/*
 * Raw comparator that casts both arguments to multi-polylines, so each list element must be one.
 */
package app.map.overlay2;

import app.kml.icon.MultiPolylineOverlay;

import java.util.Comparator;

// sorts multi-polylines by descending z-index
public final class GroupZIndexComparator implements Comparator {
    public static final GroupZIndexComparator INSTANCE = new GroupZIndexComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // The result is o2's z-index minus o1's; for 5 and 2 this gives -3, so the 5 sorts ahead.
        return ((MultiPolylineOverlay) o2).zIndex - ((MultiPolylineOverlay) o1).zIndex;
    }
}
