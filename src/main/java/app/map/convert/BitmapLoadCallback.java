/*
 * Finishes a marker once its icon bitmap has loaded. It records the icon size on the marker model
 * and converts the model's hot spot and anchor into the fractional anchors that MarkerOptions
 * takes. It then sets the icon and posts a MarkerTask to the map fragment's view, which adds the
 * marker and then runs the caller's callback.
 */
package app.map.convert;

import android.graphics.Bitmap;
import android.view.View;

import com.at.msa.utils.Point;

import app.doc.element.Scale;
import app.enums.EnumLookups;
import app.kml.icon.MarkerOverlay;
import app.map.overlay2.KmlWriter;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Sets loading marker icon on complete, then completes overlay loading (inserts onto the map).
 */

public final class BitmapLoadCallback implements KmlWriter.BitmapCallback {
    public final GoogleMapAdapter map;
    public final MarkerOverlay model;
    public final MarkerOptions options;
    public final Runnable callback;

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        model.iconWidth = bitmap.getWidth();
        Integer iconHeight = model.iconHeight = bitmap.getHeight();
        Scale hotSpot = model.infoWindowAnchor;
        if (hotSpot != null) {
            double anchorX = 0.5;
            double anchorY = 0.5;
            if (model.iconWidth != null && iconHeight != null) {
                // Unit index 0 uses x directly as a fraction, index 1 divides x by the icon width,
                // and index 2 takes the complement of that ratio. For x = 8 on a 32-pixel-wide
                // icon, index 1 gives 0.25 and index 2 gives 0.75; any other index leaves the
                // default 0.5.
                switch (EnumLookups.toIndex(hotSpot.xUnits)) {
                    case 0:
                        anchorX = hotSpot.x;
                        break;
                    case 1:
                        anchorX = hotSpot.x / model.iconWidth;
                        break;
                    case 2:
                        anchorX = 1.0 - hotSpot.x / model.iconWidth;
                        break;
                }
                switch (EnumLookups.toIndex(hotSpot.yUnits)) {
                    case 0:
                        anchorY = hotSpot.y;
                        break;
                    case 1:
                        anchorY = hotSpot.y / model.iconHeight;
                        break;
                    case 2:
                        anchorY = 1.0 - hotSpot.y / model.iconHeight;
                        break;
                }
            }
            Point hotSpotPoint = new Point(anchorX, anchorY);
            // the map measures the vertical anchor from the top
            hotSpotPoint.y = 1.0 - hotSpotPoint.y;
            options.infoWindowAnchor((float) hotSpotPoint.x, (float) hotSpotPoint.y);
        }
        Point anchor = model.computeAnchorPoint();
        // The computed anchor gets the same vertical flip as the hot spot.
        anchor.y = 1.0 - anchor.y;
        options.anchor((float) anchor.x, (float) anchor.y);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        MarkerTask task = new MarkerTask(map, options, model, callback);
        View view = map.mapFragment.getView();
        // If the fragment has no view, the task is never posted, so neither the marker nor the
        // callback appears.
        if (view != null) {
            view.post(task);
        }
    }

    public BitmapLoadCallback(GoogleMapAdapter map, MarkerOverlay model, MarkerOptions options, Runnable callback) {
        super();
        this.map = map;
        this.model = model;
        this.options = options;
        this.callback = callback;
    }
}
