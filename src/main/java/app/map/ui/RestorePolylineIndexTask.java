/*
 * Runnable that copies the clicked point index of the current polyline from saved instance state
 * into the map fragment.
 */
package app.map.ui;

import android.os.Bundle;

public final class RestorePolylineIndexTask implements Runnable {
    public final Bundle savedState;
    public final MapFragment mapFragment;

    public RestorePolylineIndexTask(Bundle savedState, MapFragment mapFragment) {
        this.savedState = savedState;
        this.mapFragment = mapFragment;
    }

    @Override
    public final void run() {
        // The key is absent when no index was saved; skipping keeps the fragment's current index
        // rather than getInt's default of 0.
        if (savedState.containsKey("currentPolylineClickedPointIndex")) {
            mapFragment.setCurrentPolylineClickedPointIndex(savedState.getInt("currentPolylineClickedPointIndex"));
        }
    }
}
