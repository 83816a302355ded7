package app.map.convert;

import app.kml.icon.PolylineOverlay;
import f.e.b.a.h.i.m;
import f.e.b.a.h.i.n;

/**
 * Completes adding of a single polyline to the google map.
 */

public final class TileOverlayTask implements Runnable {
    public final GoogleMapAdapter map;
    public final n tileOverlayOptions;
    public final PolylineOverlay tileOverlayModel;
    public final Runnable callback;

    @Override
    public final void run() {
        // Adds a polyline from the options and tags it with the model id, so map events lead back
        // to the model.
        m polyline = map.googleMap.b(tileOverlayOptions);
        polyline.b(tileOverlayModel.id);
        // Set before the optional callback, so the callback sees the map object.
        tileOverlayModel.mapObject = polyline;
        if (callback != null) {
            callback.run();
        }
    }

    public TileOverlayTask(GoogleMapAdapter map, n tileOverlayOptions, PolylineOverlay tileOverlayModel, Runnable callback) {
        super();
        this.map = map;
        this.tileOverlayOptions = tileOverlayOptions;
        this.tileOverlayModel = tileOverlayModel;
        this.callback = callback;
    }
}
