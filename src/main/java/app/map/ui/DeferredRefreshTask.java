/*
 * A Runnable that calls centerLocationButtonMatrix on the owning MapPresenter, so that call can be
 * posted for later execution.
 */
package app.map.ui;

public final class DeferredRefreshTask implements Runnable {
    public final MapPresenter owner;

    public DeferredRefreshTask(MapPresenter userLocationController) {
        this.owner = userLocationController;
    }

    @Override
    public final void run() {
        MapPresenter owner = this.owner;
        owner.centerLocationButtonMatrix();
    }
}
