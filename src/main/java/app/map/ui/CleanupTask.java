package app.map.ui;

/**
 * Calls runOnMainThread on the controller when posted to run.
 */
public final class CleanupTask implements Runnable {
    public final MapOverlayController owner;

    public CleanupTask(MapOverlayController mapOverlayController) {
        this.owner = mapOverlayController;
    }

    @Override
    public final void run() {
        MapOverlayController this$0 = this.owner;
        this$0.runOnMainThread();
    }
}
