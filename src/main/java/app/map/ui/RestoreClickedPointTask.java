/*
 * Restores the clicked polyline point from saved instance state. The indices are stored on the
 * fragment and then passed to selectPolylinePoint in segment, point order.
 */
package app.map.ui;

import android.os.Bundle;

public final class RestoreClickedPointTask implements Runnable {
    public final Bundle $savedInstanceState;
    public final MapFragment owner;

    public RestoreClickedPointTask(Bundle bundle, MapFragment mapFragment) {
        this.$savedInstanceState = bundle;
        this.owner = mapFragment;
    }

    @Override
    public final void run() {
        Bundle $savedInstanceState2 = this.$savedInstanceState;
        MapFragment owner = this.owner;
        // Both keys must be present. Otherwise getInt would return its default of 0 for a missing
        // key and wrongly select point 0.
        if ($savedInstanceState2.containsKey("currentPolylineClickedPointIndex") && $savedInstanceState2.containsKey("currentPolylineClickedPointSegmentIndex")) {
            int pointIndex = $savedInstanceState2.getInt("currentPolylineClickedPointIndex");
            int segmentIndex = $savedInstanceState2.getInt("currentPolylineClickedPointSegmentIndex");
            owner.polylineClickedSegmentIndex = segmentIndex;
            owner.polylineClickedPointIndex = pointIndex;
            owner.selectPolylinePoint(segmentIndex, pointIndex);
        }
    }
}
