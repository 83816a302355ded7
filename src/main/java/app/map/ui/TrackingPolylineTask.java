/*
 * Sets the visibility of the tracking polyline. The flag is always stored on the overlay, but
 * onVisibleChanged is called only when the overlay has a handle.
 */
package app.map.ui;

import app.kml.icon.BaseOverlay;

public final class TrackingPolylineTask implements Runnable {
    public final boolean visible;
    public final MapController delegate;

    public TrackingPolylineTask(MapController mapEditDelegate, boolean visible) {
        this.delegate = mapEditDelegate;
        this.visible = visible;
    }

    @Override
    public final void run() {
        MapController mapEditDelegate = this.delegate;
        boolean visible = this.visible;
        BaseOverlay baseOverlay = mapEditDelegate.trackingMultiPolyline;
        baseOverlay.visible = visible;
        if (baseOverlay.handle != null) {
            baseOverlay.onVisibleChanged(visible);
        }
    }
}
