package app.map.ui;

import shared.utils.CommonUtils;

/**
 * Clears scrollLocked so route-step scrolling reacts again; onDone may be null.
 */
public final class ClearFlagRunnable implements Runnable {
    public final MapFragment owner;
    public final Runnable onDone;

    public ClearFlagRunnable(MapFragment owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment this$0 = this.owner;
        Runnable runnable = this.onDone;
        this$0.scrollLocked = false;
        CommonUtils.runAfterPreDraw(this$0.ui.contentView, new DeferredUiTask(this$0));
        if (runnable != null) {
            runnable.run();
        }
    }
}
