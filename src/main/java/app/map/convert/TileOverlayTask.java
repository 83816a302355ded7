/*
 * Adds a single polyline built from prepared options to the map, tags it with the model's id,
 * stores it as the model's handle and then runs the optional callback. PolylineTask is the
 * multi-path counterpart.
 */
package app.map.convert;

import app.kml.icon.PolylineOverlay;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Completes adding of a single polyline to the google map.
 */

public final class TileOverlayTask implements Runnable {
    public final GoogleMapAdapter map;
    public final PolylineOptions tileOverlayOptions;
    public final PolylineOverlay tileOverlayModel;
    public final Runnable callback;

    @Override
    public final void run() {
        Polyline polyline = map.map.addPolyline(tileOverlayOptions);
        polyline.setTag(tileOverlayModel.id);
        // The handle is set before the callback, so the callback can already use it.
        tileOverlayModel.handle = polyline;
        if (callback != null) {
            callback.run();
        }
    }

    public TileOverlayTask(GoogleMapAdapter map, PolylineOptions tileOverlayOptions, PolylineOverlay tileOverlayModel, Runnable callback) {
        super();
        this.map = map;
        this.tileOverlayOptions = tileOverlayOptions;
        this.tileOverlayModel = tileOverlayModel;
        this.callback = callback;
    }
}
