/*
 * Clears the fragment's route view and then runs the optional follow-up Runnable, so the follow-up
 * starts after the clearing.
 */
package app.map.ui;

/**
 * Clears the route view, then runs the optional next Runnable.
 */
public final class ResetThenNotifyRunnable implements Runnable {
    public final MapFragment owner;
    public final Runnable next;

    public ResetThenNotifyRunnable(MapFragment fragment, Runnable onNext) {
        this.owner = fragment;
        this.next = onNext;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.owner;
        Runnable runnable = this.next;
        // Clearing comes first because the follow-up is chained after it and may rely on the route
        // view being empty.
        mapFragment.clearRouteView();
        if (runnable != null) {
            runnable.run();
        }
    }
}
