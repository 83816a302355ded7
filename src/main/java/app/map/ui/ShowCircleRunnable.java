/*
 * Shows the overlay controller's circle layout, then runs CleanupTask once that layout is about to
 * draw.
 */
package app.map.ui;

import android.view.View;
import shared.utils.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ShowCircleRunnable implements Runnable {
    public final /* synthetic */ MapOverlayController owner;

    public /* synthetic */ ShowCircleRunnable(MapOverlayController mapOverlayController) {
        this.owner = mapOverlayController;
    }

    public final void run() {
        MapOverlayController mapOverlayController = this.owner;
        Intrinsics.checkNotNullParameter(mapOverlayController, "this$0");
        // Visibility is set first so the pre-draw listener fires for a pass in which the circle is
        // laid out.
        mapOverlayController.hud.circleLayout.setVisibility(View.VISIBLE);
        CommonUtils.runAfterPreDraw(mapOverlayController.hud.circleLayout, new CleanupTask(mapOverlayController));
    }
}
