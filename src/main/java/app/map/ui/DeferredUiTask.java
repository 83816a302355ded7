/*
 * Runnable that asks the map fragment's activity to recompute its bottom offset whenever it runs.
 */
package app.map.ui;

public final class DeferredUiTask implements Runnable {
    public final MapFragment owner;

    public DeferredUiTask(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.updateBottomOffset();

    }
}
