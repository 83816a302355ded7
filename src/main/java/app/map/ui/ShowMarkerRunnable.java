/*
 * Focuses the map on the marker with the given id. MarkerGalleryResultCallback posts it after a
 * delay.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ShowMarkerRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;
    public final /* synthetic */ String markerId;

    public /* synthetic */ ShowMarkerRunnable(MapFragment mapFragment, String markerId) {
        this.owner = mapFragment;
        this.markerId = markerId;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        String markerId = this.markerId;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        Intrinsics.checkNotNullParameter(markerId, "$markerId");
        // Only the marker id is passed. Mask 2 leaves the second argument at its declared default.
        MapFragment.showMarker$default(mapFragment, markerId, null, 2);
    }
}
