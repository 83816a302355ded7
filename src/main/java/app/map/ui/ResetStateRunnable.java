/*
 * Cancel path of the custom-circle setup: it closes the additional-info panel, then hides the
 * circle.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ResetStateRunnable implements Runnable {
    public final /* synthetic */ CustomCircleDelegate owner;

    public /* synthetic */ ResetStateRunnable(CustomCircleDelegate customCircleDelegate) {
        this.owner = customCircleDelegate;
    }

    public final void run() {
        CustomCircleDelegate customCircleDelegate = this.owner;
        Intrinsics.checkNotNullParameter(customCircleDelegate, "this$0");
        // The panel is hidden using its default delay and completion arguments.
        MapFragment.hide$default(customCircleDelegate.activity.getAdditionalInfoDelegate(), 0L, null, 3);
        customCircleDelegate.setCustomCircleVisible(false);
    }
}
