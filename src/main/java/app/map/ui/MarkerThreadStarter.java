/*
 * Sets the fragment's bottom sheet state to VISIBLE_COLLAPSED and then starts a new thread running
 * ShowMarkerInfoTask. The task receives the marker, the current time in milliseconds and the
 * completion callback.
 */
package app.map.ui;

import app.kml.icon.MarkerOverlay;

import java.util.Date;

public final class MarkerThreadStarter implements Runnable {
    public final MarkerOverlay $marker;
    public final Runnable $onDone;
    public final MapFragment owner;

    public MarkerThreadStarter(MapFragment mapFragment, MarkerOverlay markerOverlay, Runnable runnable) {
        this.owner = mapFragment;
        this.$marker = markerOverlay;
        this.$onDone = runnable;
    }

    @Override
    public final void run() {
        MapFragment owner = this.owner;
        MarkerOverlay $marker2 = this.$marker;
        Runnable onDone = this.$onDone;
        // The state is set before Thread.start, so the new thread is guaranteed to see it.
        owner.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
        new Thread(new ShowMarkerInfoTask(owner, $marker2, new Date().getTime(), onDone)).start();
    }
}
