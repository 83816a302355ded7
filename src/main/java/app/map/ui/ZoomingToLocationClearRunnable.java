/*
 * Runnable that resets MapController.zoomingToLocation to false when run.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Clears the zoom-to-location flag once the scheduled zoom has run.
 */
public final class ZoomingToLocationClearRunnable implements Runnable {
    public final /* synthetic */ MapController owner;

    public /* synthetic */ ZoomingToLocationClearRunnable(MapController mapEditDelegate) {
        this.owner = mapEditDelegate;
    }

    public final void run() {
        MapController mapEditDelegate = this.owner;
        // Fails at once if owner is null, before the flag is touched.
        Intrinsics.checkNotNullParameter(mapEditDelegate, "this$0");
        mapEditDelegate.zoomingToLocation = false;
    }
}
