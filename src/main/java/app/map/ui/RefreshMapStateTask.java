/*
 * Re-applies the owner's current zoom. It shows the bottom panel when the map view and camera
 * state exist and the zoom is allowed. It then calls animateZoom with that zoom, 150L, a
 * ShowPanelCollapsedTask, and a flag that is true unless the sheet is full screen.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshMapStateTask implements Runnable {
    public final MapFragment owner;

    public RefreshMapStateTask(MapFragment owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        int newZoom = owner.getZoom();
        if (owner.mapView != null && owner.cameraState != null && owner.isZoomAllowed(newZoom)) {
            owner.activity.setBottomPanelVisible(true);
        }
        owner.animateZoom(newZoom, owner.sheetState !=
                MapFragment.SheetState.VISIBLE_FULLSCREEN, 150L, new ShowPanelCollapsedTask(owner));
    }
}
