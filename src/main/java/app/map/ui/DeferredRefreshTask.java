package app.map.ui;

/**
 * Calls centerLocationButtonMatrix on the controller when posted to run.
 */
public final class DeferredRefreshTask implements Runnable {
    public final UserLocationController owner;

    public DeferredRefreshTask(UserLocationController userLocationController) {
        this.owner = userLocationController;
    }

    @Override
    public final void run() {
        UserLocationController this$0 = this.owner;
        this$0.centerLocationButtonMatrix();
    }
}
