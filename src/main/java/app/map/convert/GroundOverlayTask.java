package app.map.convert;

import android.os.RemoteException;

import app.kml.icon.RectangleOverlay;
import f.e.b.a.d.d_2;
import f.e.b.a.h.i.f_2;
import f.e.b.a.h.i.g_2;
import f.e.b.a.h.i.o;

/**
 * Ground overlay task completes adding of ground overlay to the google map.
 */

public final class GroundOverlayTask implements Runnable {
    public final GoogleMapAdapter map;
    public final g_2 groundOverlayOptions;
    public final RectangleOverlay groundOverlayModel;
    public final Runnable callback;

    @Override
    public final void run() {
        // Adds the overlay to the map. It is then tagged with the model id so map events can be
        // traced back to the model.
        f_2 groundOverlay = map.googleMap.a(groundOverlayOptions);
        String id = groundOverlayModel.id;
        try {
            // tag the ground overlay with the overlay's id
            groundOverlay.a.F4(new d_2<>(id));
        } catch (RemoteException e) {
            // A remote failure is rethrown unchecked, before mapObject is set or callback runs.
            throw new o(e);
        }
        // Set before the optional callback, so the callback can use the map object.
        groundOverlayModel.mapObject = groundOverlay;
        if (callback != null) {
            callback.run();
        }
    }

    public GroundOverlayTask(GoogleMapAdapter map, g_2 groundOverlayOptions, RectangleOverlay groundOverlayModel, Runnable callback) {
        super();
        this.map = map;
        this.groundOverlayOptions = groundOverlayOptions;
        this.groundOverlayModel = groundOverlayModel;
        this.callback = callback;
    }
}
