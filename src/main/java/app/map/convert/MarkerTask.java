package app.map.convert;

import android.os.RemoteException;

import app.doc.util.Utils;
import app.kml.icon.MarkerOverlay;
import f.e.b.a.d.d_2;
import f.e.b.a.f.h.y;
import f.e.b.a.h.i.h_2;
import f.e.b.a.h.i.i;
import f.e.b.a.h.i.o;

/**
 * Marker task completes adding of marker to the google map.
 */

public final class MarkerTask implements Runnable {
    public final GoogleMapAdapter map;
    public final i markerOptions;
    public final MarkerOverlay markerModel;
    public final Runnable callback;

    @Override
    public final void run() {
        h_2 marker;
        try {
            // Fails with this message before the options reach the map.
            Utils.checkNotNull(markerOptions, "MarkerOptions must not be null.");
            // If no delegate comes back, marker is null.
            y delegate = map.googleMap.a.u5(markerOptions);
            if (delegate != null) {
                marker = new h_2(delegate);
            } else {
                marker = null;
            }
        } catch (RemoteException e) {
            // Remote failures are rethrown unchecked. Nothing is then stored on the model and
            // callback does not run.
            throw new o(e);
        }
        String id = markerModel.id;
        try {
            // tag the marker with the overlay's id
            marker.a.L3(new d_2<>(id));
        } catch (RemoteException e) {
            throw new o(e);
        }
        // Set only after tagging, so the model's mapObject refers to a marker that already carries
        // the id.
        markerModel.mapObject = marker;
        // The callback is optional and runs last, once mapObject is set.
        if (callback != null) {
            callback.run();
        }
    }

    public MarkerTask(GoogleMapAdapter map, i markerOptions, MarkerOverlay markerModel, Runnable callback) {
        super();
        this.map = map;
        this.markerOptions = markerOptions;
        this.markerModel = markerModel;
        this.callback = callback;
    }
}
