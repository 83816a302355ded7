package app.map.convert;

import android.os.RemoteException;

import app.doc.util.Utils;
import app.kml.icon.PolygonOverlay;
import f.e.b.a.d.d_2;
import f.e.b.a.h.i.k;
import f.e.b.a.h.i.l;
import f.e.b.a.h.i.o;

/**
 * Polygon task completes adding of polygon to the google map.
 */

public final class PolygonTask implements Runnable {
    public final GoogleMapAdapter map;
    public final l polygonOptions;
    public final PolygonOverlay polygonModel;
    public final Runnable callback;

    @Override
    public final void run() {
        k polygon;
        try {
            // Fails with this message before the options reach the map.
            Utils.checkNotNull(polygonOptions, "PolygonOptions must not be null");
            polygon = new k(map.googleMap.a.Z0(polygonOptions));
        } catch (RemoteException e) {
            // Remote failures are rethrown unchecked. Nothing is then stored on the model and
            // callback does not run.
            throw new o(e);
        }
        // The polygon is tagged with the model id, so map events on it lead back to the model.
        String id = polygonModel.id;
        try {
            // tag the polygon with the overlay's id
            polygon.a.P(new d_2<>(id));
        } catch (RemoteException e) {
            throw new o(e);
        }
        // Set only after tagging and before the optional callback, so the callback sees a tagged
        // polygon.
        polygonModel.mapObject = polygon;
        if (callback != null) {
            callback.run();
        }
    }

    public PolygonTask(GoogleMapAdapter map, l polygonOptions, PolygonOverlay polygonModel, Runnable callback) {
        super();
        this.map = map;
        this.polygonOptions = polygonOptions;
        this.polygonModel = polygonModel;
        this.callback = callback;
    }
}
