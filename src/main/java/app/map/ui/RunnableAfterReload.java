/*
 * Completes a map reload: it queues ReloadMapTask for the info panel's next pre-draw, clears the
 * reloading flag, then runs an optional follow-up action.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class RunnableAfterReload implements Runnable {
    public final /* synthetic */ MapFragment owner;
    public final /* synthetic */ Runnable action;

    public /* synthetic */ RunnableAfterReload(MapFragment mapFragment, Runnable action) {
        this.owner = mapFragment;
        this.action = action;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        Runnable action = this.action;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        CommonUtils.runAfterPreDraw(mapFragment.binding.infoPanel, new ReloadMapTask(mapFragment));
        // The flag is cleared before the action runs, so the action sees reloading as false.
        mapFragment.reloading = false;
        if (action != null) {
            action.run();
        }
    }
}
