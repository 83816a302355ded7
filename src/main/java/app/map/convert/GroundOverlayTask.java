/*
 * Adds prepared ground overlay options to the map, tags the result with the model's id, stores it
 * as the model's handle and then runs the optional callback. Unlike the circle, marker and polygon
 * tasks, it makes no checkNotNull call on its options before adding them.
 */
package app.map.convert;

import app.kml.icon.RectangleOverlay;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

/**
 * Ground overlay task completes adding of ground overlay to the google map.
 */

public final class GroundOverlayTask implements Runnable {
    public final GoogleMapAdapter map;
    public final GroundOverlayOptions groundOverlayOptions;
    public final RectangleOverlay groundOverlayModel;
    public final Runnable callback;

    @Override
    public final void run() {
        GroundOverlay groundOverlay = map.map.addGroundOverlay(groundOverlayOptions);
        String id = groundOverlayModel.id;
            // tag the ground overlay with the overlay's id
        groundOverlay.setTag(id);
        // The handle is assigned before the callback runs, so the callback can already read it.
        groundOverlayModel.handle = groundOverlay;
        if (callback != null) {
            callback.run();
        }
    }

    public GroundOverlayTask(GoogleMapAdapter map, GroundOverlayOptions groundOverlayOptions, RectangleOverlay groundOverlayModel, Runnable callback) {
        super();
        this.map = map;
        this.groundOverlayOptions = groundOverlayOptions;
        this.groundOverlayModel = groundOverlayModel;
        this.callback = callback;
    }
}
