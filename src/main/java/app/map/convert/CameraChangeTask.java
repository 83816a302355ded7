/*
 * Runnable that, when run, tells the map adapter's edit listener, if one is set, that a drag is
 * cancelled.
 */
package app.map.convert;

import app.map.overlay2.FeatureTouchController;

public final class CameraChangeTask implements Runnable {
    public final GoogleMapAdapter map;

    @Override
    public final void run() {
        FeatureTouchController.FeatureEditListener listener = map.listener;
        if (listener != null) {
            listener.onDragCancelled();
        }
    }

    public CameraChangeTask(GoogleMapAdapter map) {
        super();
        this.map = map;
    }
}
