/*
 * Runnable that sets the presenter's trackingActionsVisible flag to true when run; it never clears
 * the flag.
 */
package app.map.ui;

public final class EnableFlagTask implements Runnable {
    public final MapPresenter owner;

    public EnableFlagTask(MapPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.trackingActionsVisible = true;
    }
}
