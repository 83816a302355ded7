package app.map.convert;

import android.os.RemoteException;

import app.doc.util.Utils;
import app.kml.icon.CircleShape;
import f.e.b.a.h.i.d_2;
import f.e.b.a.h.i.e_2;
import f.e.b.a.h.i.o;

/**
 * Circle task completes adding of circle to the google map.
 */

public final class CircleTask implements Runnable {
    public final GoogleMapAdapter map;
    public final e_2 circleOptions;
    public final CircleShape circleModel;
    public final Runnable callback;

    @Override
    public final void run() {
        d_2 circle;
        try {
            // Fails with this message before the options reach the map.
            Utils.checkNotNull(circleOptions, "CircleOptions must not be null.");
            circle = new d_2(map.googleMap.a.f2(circleOptions));
        } catch (RemoteException e) {
            // Remote failures are rethrown unchecked. Nothing is then stored on the model and
            // callback does not run.
            throw new o(e);
        }
        // The circle is tagged with the model id, so map events on it lead back to the model.
        String id = circleModel.id;
        try {
            // tag the circle with the overlay's id
            circle.a.b4(new f.e.b.a.d.d_2<>(id));
        } catch (RemoteException e) {
            throw new o(e);
        }
        // Set only after tagging and before the optional callback, so the callback sees a tagged
        // circle.
        circleModel.mapObject = circle;
        if (callback != null) {
            callback.run();
        }
    }

    public CircleTask(GoogleMapAdapter map, e_2 circleOptions, CircleShape circleModel, Runnable callback) {
        super();
        this.map = map;
        this.circleOptions = circleOptions;
        this.circleModel = circleModel;
        this.callback = callback;
    }
}
