/*
 * Passes a timestamp to the polyline info adapter so it can update the displayed duration.
 */
package app.map.ui;

import app.gallery.InfoPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class UpdatePolylineRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;
    public final /* synthetic */ long timestamp;

    public /* synthetic */ UpdatePolylineRunnable(MapFragment mapFragment, long timestamp) {
        this.owner = mapFragment;
        this.timestamp = timestamp;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        long timestamp = this.timestamp;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        InfoPagerAdapter infoPagerAdapter = mapFragment.polylineInfoAdapter;
        // If polylineInfoAdapter was never set, this throws UninitializedPropertyAccessException
        // instead of silently skipping the update.
        if (infoPagerAdapter != null) {
            infoPagerAdapter.updateDuration(timestamp);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("polylineInfoAdapter");
            throw null;
        }
    }
}
