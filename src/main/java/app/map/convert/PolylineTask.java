/*
 * Draws a multi-path model as one map polyline per path. All the lines use the same options and
 * carry the model's id as their tag. The list of lines is then stored as the model's handle, and
 * the optional callback runs.
 */
package app.map.convert;

import com.at.msa.utils.GeoPoint;

import app.kml.icon.MultiPolylineOverlay;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Polyline task completes adding of polyline to the google map.
 */

public final class PolylineTask implements Runnable {
    public final GoogleMapAdapter map;
    public final MultiPolylineOverlay polylineModel;
    public final PolylineOptions polylineOptions;
    public final Runnable callback;

    @Override
    public final void run() {
        ArrayList<Polyline> polylines = new ArrayList<>();
        // the same options are reused for every line, only the points change
        for (ArrayList<GeoPoint> points : polylineModel.paths) {
            // The points are cleared before each path's points are added. With two paths of 3 and
            // 4 points, the loop adds two polylines built from 3 and then 4 points.
            polylineOptions.getPoints().clear();
            polylineOptions.addAll(GoogleMapAdapter.toGoogleLatLngsFromGeoPoints(points));
            Polyline polyline = map.map.addPolyline(polylineOptions);
            polyline.setTag(polylineModel.id);
            polylines.add(polyline);
        }
        // An empty paths list still sets an empty list as the handle and runs the callback.
        polylineModel.handle = polylines;
        if (callback != null) {
            callback.run();
        }
    }

    public PolylineTask(GoogleMapAdapter map, MultiPolylineOverlay polylineModel, PolylineOptions polylineOptions, Runnable callback) {
        super();
        this.map = map;
        this.polylineModel = polylineModel;
        this.polylineOptions = polylineOptions;
        this.callback = callback;
    }
}
