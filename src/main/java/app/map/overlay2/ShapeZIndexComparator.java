/*
 * Raw comparator whose arguments must both be ground overlays.
 */
package app.map.overlay2;

import app.kml.icon.RectangleOverlay;

import java.util.Comparator;

// sorts ground overlays by descending z-index
public final class ShapeZIndexComparator implements Comparator {
    public static final ShapeZIndexComparator INSTANCE = new ShapeZIndexComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // With z-indices 4 and 9, the result is 9 - 4 = 5, so the overlay at 9 sorts first.
        return ((RectangleOverlay) o2).zIndex - ((RectangleOverlay)o1).zIndex;
    }
}
