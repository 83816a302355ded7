/*
 * Clears the owner's zoomingToLocation flag and then runs the optional callback; a null callback
 * is skipped.
 */
package app.map.ui;

public final class ResetCallbackRunnable implements Runnable {
    public final MapController owner;
    public final Runnable callback;

    public ResetCallbackRunnable(MapController owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MapController owner = this.owner;
        Runnable callback = this.callback;

        // The flag is cleared before the callback runs, so the callback already sees it as false.
        owner.zoomingToLocation = false;
        if (callback != null) {
            callback.run();
        }
    }
}
