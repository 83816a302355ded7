package app.map.ui;

/**
 * Calls refreshRoutesInBox on the map edit delegate.
 */
public final class ClearStateRunnable implements Runnable {
    public final MapEditDelegate owner;

    public ClearStateRunnable(MapEditDelegate mapEditDelegate) {
        this.owner = mapEditDelegate;
    }

    @Override
    public final void run() {
        MapEditDelegate mapEditDelegate = this.owner;
        // Only refreshRoutesInBox is called; nothing else on the delegate changes.
        mapEditDelegate.refreshRoutesInBox();
    }
}
