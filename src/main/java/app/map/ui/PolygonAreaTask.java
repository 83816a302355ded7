/*
 * Computes a polygon's perimeter and net area, then posts both, with the polygon, to a
 * DistanceUnitRunnable run on the activity's UI thread.
 */
package app.map.ui;

import app.kml.icon.PolygonOverlay;

import com.at.msa.utils.LatLng;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PolygonAreaTask implements Runnable {
    public final PolygonOverlay polygon;
    public final MapFragment owner;

    public PolygonAreaTask(PolygonOverlay polygon, MapFragment owner) {
        this.polygon = polygon;
        this.owner = owner;
    }

    @Override public final void run() {
        PolygonOverlay polygon = this.polygon;
        MapFragment owner2 = this.owner;
        Intrinsics.checkNotNullParameter(polygon, "$polygon");
        Intrinsics.checkNotNullParameter(owner2, "this$0");
        double perimeter = polygon.computePerimeter();
        double area = polygon.computeArea(polygon.vertices);
        // holes are subtracted from the outer area
        for (ArrayList<LatLng> hole : polygon.holes) {
            // Net area is the outer ring's area minus each hole's; for example, 1000 with holes of
            // 100 and 50 gives 850. The perimeter comes from computePerimeter alone.
            area -= polygon.computeArea(hole);
        }
        owner2.activity.runOnUiThread(
                new DistanceUnitRunnable(owner2, polygon, perimeter, area));
    }
}
