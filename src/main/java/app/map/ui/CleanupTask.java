/*
 * A Runnable that calls runOnMainThread on the owning MapOverlayController, so that call can be
 * posted or scheduled as a task.
 */
package app.map.ui;

public final class CleanupTask implements Runnable {
    public final MapOverlayController owner;

    public CleanupTask(MapOverlayController mapOverlayController) {
        this.owner = mapOverlayController;
    }

    @Override
    public final void run() {
        MapOverlayController owner = this.owner;
        owner.runOnMainThread();
    }
}
