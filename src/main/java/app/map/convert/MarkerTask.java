/*
 * Adds prepared marker options to the map, tags the new marker with the model's id, stores it as
 * the model's handle and runs the optional callback. BitmapLoadCallback posts this task to the map
 * view once it has set the icon and anchors on the options.
 */
package app.map.convert;

import app.doc.util.Utils;
import app.kml.icon.MarkerOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Marker task completes adding of marker to the google map.
 */

public final class MarkerTask implements Runnable {
    public final GoogleMapAdapter map;
    public final MarkerOptions markerOptions;
    public final MarkerOverlay markerModel;
    public final Runnable callback;

    @Override
    public final void run() {
        Marker marker;
            Utils.checkNotNull(markerOptions, "MarkerOptions must not be null.");
        marker = map.map.addMarker(markerOptions);
        String id = markerModel.id;
            // tag the marker with the overlay's id
            marker.setTag(id);
        // The handle is set before the callback runs, so the callback sees the added marker.
        markerModel.handle = marker;
        if (callback != null) {
            callback.run();
        }
    }

    public MarkerTask(GoogleMapAdapter map, MarkerOptions markerOptions, MarkerOverlay markerModel, Runnable callback) {
        super();
        this.map = map;
        this.markerOptions = markerOptions;
        this.markerModel = markerModel;
        this.callback = callback;
    }
}
