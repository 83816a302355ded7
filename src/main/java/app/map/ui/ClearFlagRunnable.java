/*
 * Ends a programmatic scroll of the map fragment's sheet. It clears scrollLocked so
 * RouteStepsScrollListener reacts to scrolls again. It queues DeferredUiTask for the content
 * view's next pre-draw, then runs the optional completion callback.
 */
package app.map.ui;

import shared.utils.CommonUtils;

public final class ClearFlagRunnable implements Runnable {
    public final MapFragment owner;
    public final Runnable onDone;

    public ClearFlagRunnable(MapFragment owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment owner = this.owner;
        Runnable runnable = this.onDone;
        owner.scrollLocked = false;
        CommonUtils.runAfterPreDraw(owner.ui.contentView, new DeferredUiTask(owner));
        // A null onDone is allowed and simply skipped.
        if (runnable != null) {
            runnable.run();
        }
    }
}
