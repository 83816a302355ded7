/*
 * Runnable wrapper around MapController.refreshRoutesInBox, for callers that need the refresh as a
 * Runnable.
 */
package app.map.ui;

/**
 * Calls refreshRoutesInBox on the map edit delegate.
 */
public final class RoutesRefreshRunnable implements Runnable {
    /**
     * The constructor parameter name differs from the field name; both refer to the same
     * controller.
     */
    public final MapController owner;

    public RoutesRefreshRunnable(MapController mapEditDelegate) {
        this.owner = mapEditDelegate;
    }

    @Override
    public final void run() {
        MapController mapEditDelegate = this.owner;
        // Only refreshRoutesInBox is called; nothing else on the delegate changes.
        mapEditDelegate.refreshRoutesInBox();
    }
}
