/*
 * Wraps a single call to refreshRoutesInBox in a Runnable so it can be posted to the UI thread, as
 * RouteMarkersLoader does.
 */
package app.map.ui;

// Refreshes the map overlays of the controller
public final class OverlayRefreshTask implements Runnable {
    public final MapController overlay;

    public OverlayRefreshTask(MapController overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        MapController overlay = this.overlay;
        overlay.refreshRoutesInBox();
    }

}
