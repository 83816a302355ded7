package app.prironor.api;

import com.at.msa.utils.GeoPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders point lists by the time stamp of their first point; lists without one come first.
 */
public final class RouteStartComparator implements Comparator<ArrayList<GeoPoint>> {

    public static final RouteStartComparator INSTANCE = new RouteStartComparator();

    @Override
    public final int compare(ArrayList<GeoPoint> o1, ArrayList<GeoPoint> o2) {
        // Two empty or unstamped lists compare equal. An empty or unstamped list sorts before a stamped one.
        boolean n1 = o1.isEmpty() || o1.get(0).timeStamp == null;
        boolean n2 = o2.isEmpty() || o2.get(0).timeStamp == null;
        if (n1 && n2) {
            return 0;
        }
        if (n1) {
            return -1;
        }
        if (n2) {
            return 1;
        }
        Date d1 = o1.get(0).timeStamp;
        Date d2 = o2.get(0).timeStamp;
        if (d1.getTime() == d2.getTime()) {
            return 0;
        }
        // Only the first point's time stamp counts, so the later start sorts after.
        return d1.getTime() > d2.getTime() ? 1 : -1;
    }
}
