/*
 * Resets the duration on the owner's polyline info adapter by passing -1.
 */
package app.map.ui;

import app.gallery.InfoPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ResetPolylineSelectionTask implements Runnable {
    public final MapFragment owner;

    public ResetPolylineSelectionTask(MapFragment owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        InfoPagerAdapter infoPagerAdapter = owner.polylineInfoAdapter;
        if (infoPagerAdapter != null) {
            infoPagerAdapter.updateDuration(-1L);
        } else {
            // The adapter is required; if it was never set, this throws an uninitialized-property
            // exception, and the throw null after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("polylineInfoAdapter");
            throw null;
        }
    }
}
