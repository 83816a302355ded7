/*
 * Raw comparator over pairs whose first element must be an overlay; the second element plays no
 * part in the order.
 */
package app.map.overlay2;

import android.util.Pair;

import app.kml.icon.BaseOverlay;

import java.util.Comparator;

// sorts pairs by descending z-index of their first element
public final class PairZIndexComparator implements Comparator {
    public static final PairZIndexComparator INSTANCE = new PairZIndexComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // For first elements at z 1 and 4, this returns 4 - 1 = 3, so the z 4 pair sorts first.
        return ((BaseOverlay) ((Pair) o2).first).zIndex - ((BaseOverlay) ((Pair) o1).first).zIndex;
    }
}
