package app.map.ui;

/**
 * Runnable that refreshes its fragment's map panel when executed.
 */
public final class SheetRefreshTask implements Runnable {
    public final MapFragment owner;

    public SheetRefreshTask(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // both optional arguments left at their defaults
        MapFragment.hide$default(owner, 0L, null, 3);
    }
}
