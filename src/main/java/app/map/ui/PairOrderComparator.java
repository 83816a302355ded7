package app.map.ui;

import android.util.Pair;

import app.map.layers.MapSourceConfig;

import java.util.Comparator;

/**
 * Orders pairs by the zIndex of the MapSourceConfig held as their second value.
 */
public final class PairOrderComparator implements Comparator {
    public static final PairOrderComparator INSTANCE = new PairOrderComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Pair pair = (Pair) obj;
        Pair pair2 = (Pair) obj2;
        // A lower zIndex sorts first. Both pairs must hold a MapSourceConfig as their second
        // value, or the cast throws.
        return ((MapSourceConfig) pair.second).zIndex - ((MapSourceConfig) pair2.second).zIndex;
    }
}
