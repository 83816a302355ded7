/*
 * Adds prepared polygon options to the map, tags the resulting polygon with the model's id, stores
 * it as the model's handle and then runs the optional callback. The callback can therefore already
 * reach the map polygon through the model.
 */
package app.map.convert;

import app.doc.util.Utils;
import app.kml.icon.PolygonOverlay;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * Polygon task completes adding of polygon to the google map.
 */

public final class PolygonTask implements Runnable {
    public final GoogleMapAdapter map;
    public final PolygonOptions polygonOptions;
    public final PolygonOverlay polygonModel;
    public final Runnable callback;

    @Override
    public final void run() {
        Polygon polygon;
            Utils.checkNotNull(polygonOptions, "PolygonOptions must not be null");
        polygon = map.map.addPolygon(polygonOptions);
        String id = polygonModel.id;
            // tag the polygon with the overlay's id
            polygon.setTag(id);
        // The handle is assigned before the callback, which keeps model and map object linked by
        // the time the caller continues.
        polygonModel.handle = polygon;
        if (callback != null) {
            callback.run();
        }
    }

    public PolygonTask(GoogleMapAdapter map, PolygonOptions polygonOptions, PolygonOverlay polygonModel, Runnable callback) {
        super();
        this.map = map;
        this.polygonOptions = polygonOptions;
        this.polygonModel = polygonModel;
        this.callback = callback;
    }
}
