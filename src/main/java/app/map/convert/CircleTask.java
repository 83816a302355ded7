/*
 * Adds prepared circle options to the map, tags the new circle with the model's id and stores it
 * as the model's handle. It then runs the optional callback, which can already read that handle.
 */
package app.map.convert;

import app.doc.util.Utils;
import app.kml.icon.CircleShape;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;

/**
 * Circle task completes adding of circle to the google map.
 */

public final class CircleTask implements Runnable {
    public final GoogleMapAdapter map;
    public final CircleOptions circleOptions;
    public final CircleShape circleModel;
    public final Runnable callback;

    @Override
    public final void run() {
        Circle circle;
            Utils.checkNotNull(circleOptions, "CircleOptions must not be null.");
        circle = map.map.addCircle(circleOptions);
        String id = circleModel.id;
            // tag the circle with the overlay's id
            circle.setTag(id);
        // The handle is assigned before the callback runs, so the callback sees the added circle.
        circleModel.handle = circle;
        if (callback != null) {
            callback.run();
        }
    }

    public CircleTask(GoogleMapAdapter map, CircleOptions circleOptions, CircleShape circleModel, Runnable callback) {
        super();
        this.map = map;
        this.circleOptions = circleOptions;
        this.circleModel = circleModel;
        this.callback = callback;
    }
}
