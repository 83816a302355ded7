/*
 * Calls MapFragment's hide through its default-arguments entry with mask 3, so hide's own defaults
 * are used in place of the 0L and null passed.
 */
package app.map.ui;

public final class ScheduledReloadTask implements Runnable {
    public final MapFragment mapFragment;

    public ScheduledReloadTask(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        MapFragment.hide$default(mapFragment, 0L, null, 3);
    }
}
