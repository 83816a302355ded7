/*
 * Finishes opening the info sheet: it makes the info scroll view scrollable, refreshes the sheet
 * layout, and records whether the sheet is expanded or full screen.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ShowFullscreenRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;
    public final /* synthetic */ boolean expanded;

    public /* synthetic */ ShowFullscreenRunnable(MapFragment mapFragment, boolean expanded) {
        this.owner = mapFragment;
        this.expanded = expanded;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        boolean expanded = this.expanded;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        mapFragment.binding.infoScrollView.setScrollable(true);
        mapFragment.binding.infoScrollView.setVerticalScrollBarEnabled(true);
        mapFragment.updateSheetLayout();
        // true is recorded as VISIBLE_EXPANDED and false as VISIBLE_FULLSCREEN. The state is
        // written after updateSheetLayout has run.
        mapFragment.sheetState = expanded ? MapFragment.SheetState.VISIBLE_EXPANDED : MapFragment.SheetState.VISIBLE_FULLSCREEN;
    }
}
