/*
 * Hides the owner's info panel, then records the bottom sheet as visible but collapsed.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ShowPanelCollapsedTask implements Runnable {
    public final MapFragment owner;

    public ShowPanelCollapsedTask(MapFragment owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.hideInfoPanel();
        owner.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
    }
}
