/*
 * Adds a writer's features to the map, up to the per-kind counts stored on the writer. Each
 * feature gets an id made of the source path plus its index, and a callback that reports progress
 * when it finishes. Ground overlays get more setup under the controller's lock: each is registered
 * and drawn within the size limit, then gets a hidden outline polygon one z-level below it and
 * hidden round markers at its corners.
 */
package app.map.overlay2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import app.map.overlay2.bitmap.SizeLimit;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.RectangleOverlay;

import com.at.msa.R;
import com.at.msa.utils.MsaUtils;

import java.util.ArrayList;

public final class OverlayBoundsTask implements Runnable {
    public OverlayBoundsTask(KmlWriter overlay, FeatureTouchController map, KmlWriter.ExportListener callback, SizeLimit queue) {
        this.overlay = overlay;
        this.map = map;
        this.callback = callback;
        this.queue = queue;
    }

    public final KmlWriter overlay;
    public final FeatureTouchController map;
    public final KmlWriter.ExportListener callback;
    public final SizeLimit queue;

    @Override
    public final void run() {
        KmlWriter overlay = this.overlay;
        FeatureTouchController map = this.map;
        KmlWriter.ExportListener callback = this.callback;
        SizeLimit queue = this.queue;

        // scale, width, height, zoomLevel and iconLimit hold the clamped counts of placemarks,
        // polylines, multi-polylines, polygons and ground overlays, so only the first that many
        // entries of each list are added.
        for (int i=0; i < overlay.scale; i++)
            map.addMarker(overlay.source.getPath() + "#" + i, overlay.placemarks.get(i), () ->
                    overlay.reportProgress(callback));

        for (int i=0; i < overlay.width; i++)
            map.addPolyline(overlay.source.getPath() + "#" + i, overlay.polylines.get(i), () ->
                    overlay.reportProgress(callback));

        for (int i=0; i < overlay.height; i++)
            map.addMultiPolyline(overlay.source.getPath() + "#" + i, overlay.multiPolylines.get(i), () ->
                    overlay.reportProgress(callback));

        for (int i=0; i < overlay.zoomLevel; i++)
            map.addPolygon(overlay.source.getPath() + "#" + i, overlay.polygons.get(i), () ->
                    overlay.reportProgress(callback));

        for (int i=0;i<overlay.iconLimit; i++) {
            String name = overlay.source.getPath() + "#" + i;
            RectangleOverlay groundOverlay = overlay.groundOverlays.get(i);
            Runnable onFinish =  () -> overlay.reportProgress(callback);

            // Each ground overlay is set up while holding the controller's monitor, so these steps
            // do not interleave with other code that synchronizes on the same controller.
            synchronized (map) {
                groundOverlay.map = map;
                map.assignId(name, groundOverlay);
                map.rectangles.add(groundOverlay);

                // Only this draw carries the progress callback; the outline polygon and corner
                // markers below pass null, matching a total that counts each ground overlay once.
                map.drawRectangle(groundOverlay, queue, onFinish);

                // outline polygon of the ground overlay bounds, drawn just below it
                groundOverlay.polygon.setZIndex(groundOverlay.zIndex - 1);

                PolygonOverlay polygon = groundOverlay.polygon;
                // The polygon's vertices are replaced by the corners of the overlay's bounds, and
                // the corner loop below reads them by index, so there must be at least as many
                // vertices as corner markers.
                ArrayList vertices = polygon.vertices = groundOverlay.bounds.getCorners();
                // update the shape already on the map, if any
                if (polygon.handle != null) {
                    // A polygon that already has a handle is told about its new vertices here.
                    polygon.onVerticesChanged(vertices);
                }
                groundOverlay.polygon.setOpacity(2.0);
                groundOverlay.polygon.setFillColor(MsaUtils.getColor(map.appContext, R.color.groundOverlayBoundsPolygonStrokeColor));
                groundOverlay.polygon.setStrokeColor(MsaUtils.getColor(map.appContext, R.color.groundOverlayBoundsPolygonFillColor));
                // The outline starts hidden and is added under an id built from the overlay's id,
                // with no progress callback.
                groundOverlay.polygon.setVisible(false);
                map.addPolygon("ground-overlay-bounds#bounds-polygon#"+groundOverlay.id, groundOverlay.polygon, null);

                // round icon for the corner markers
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);

                d.setStroke(2, MsaUtils.getColor(map.appContext, R.color.groundOverlayBoundsMarkersStrokeColor));
                d.setColor(MsaUtils.getColor(map.appContext, R.color.groundOverlayBoundsMarkersFillColor));

                int iconSize = MsaUtils.dpToPx(map.appContext, 10);
                // One bitmap of iconSize square is drawn once and shared by every corner marker of
                // this overlay.
                Bitmap ico = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(ico);
                // A drawable's bounds start empty, so without this call nothing would be painted
                // into the bitmap.
                d.setBounds(0, 0, iconSize, iconSize);
                d.draw(c);

                // place a corner marker on each polygon vertex
                for (int j = 0; j < groundOverlay.corners.size(); j++) {
                    MarkerOverlay corner = groundOverlay.corners.get(j);

                    // Corner j sits on vertex j, and each marker starts hidden like the outline
                    // polygon.
                    corner.setPosition(groundOverlay.polygon.vertices.get(j));
                    corner.setVisible(false);
                    corner.iconWidth = iconSize;
                    corner.iconHeight = iconSize;
                    corner.setIcon(ico);

                    // Marker ids join the corner index and the overlay id; for example, corner 2
                    // of overlay 7 becomes ground-overlay-bounds#marker-2#7.
                    map.addMarker("ground-overlay-bounds#marker-" + j + "#" + groundOverlay.id, corner, null);
                }
            }
        }
    }
}
