/*
 * Raw comparator that casts both arguments to markers.
 */
package app.map.overlay2;

import app.kml.icon.MarkerOverlay;

import java.util.Comparator;

// sorts markers by descending z-index
public final class ZIndexDescComparator implements Comparator {
    public static final ZIndexDescComparator INSTANCE = new ZIndexDescComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // For markers at z 2 and 7, this returns 7 - 2 = 5, placing the z 7 marker first.
        return ((MarkerOverlay) o2).zIndex - ((MarkerOverlay)o1).zIndex;
    }
}
