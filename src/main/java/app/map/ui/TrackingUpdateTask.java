/*
 * Applies recorded tracking paths to the map controller's tracking polyline and shows the tracking
 * layer, then runs onDone if one was given.
 */
package app.map.ui;

import app.kml.icon.MultiPolylineOverlay;

import com.at.prironor.service.TrackingService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TrackingUpdateTask implements Runnable {
    public final MapController owner;
    public final ArrayList points;
    public final Runnable onDone;

    public TrackingUpdateTask(MapController owner, ArrayList points,
                               Runnable onDone) {
        this.owner = owner;
        this.points = points;
        this.onDone = onDone;
    }

    @Override public final void run() {
        MapController owner = this.owner;
        ArrayList points = this.points;
        Runnable onDone = this.onDone;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // The layer is shown when the tracking service is running or paths were passed in; with
        // neither, only onDone runs.
        if (TrackingService.isServiceRunning(owner.activity) || points != null) {
            if (points != null) {
                MultiPolylineOverlay multiPolyline =
                        owner.trackingMultiPolyline;
                if (multiPolyline == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("trackingMultiPolyline");
                    throw null;
                }
                // The paths field is set first, and the change hook is called only when the
                // polyline already has a map handle; the tracking markers are restored after that.
                multiPolyline.paths = points;
                if (multiPolyline.handle != null) {
                    multiPolyline.onPathsChanged(points);
                }
                owner.restoreTrackingMarkers();
            }
            owner.setVisibilityOnUi(true);
        }
        if (onDone != null) {
            onDone.run();
        }
    }
}
