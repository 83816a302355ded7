/*
 * Raw comparator requiring every compared element to be a polyline.
 */
package app.map.overlay2;

import app.kml.icon.PolylineOverlay;

import java.util.Comparator;

// sorts polylines by descending z-index
public final class PolylineZIndexComparator implements Comparator {
    public static final PolylineZIndexComparator INSTANCE = new PolylineZIndexComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // For z-indices 0 and 6 this returns 6, so the polyline at 6 comes before the one at 0.
        return ((PolylineOverlay) o2).zIndex - ((PolylineOverlay) o1).zIndex;
    }
}
