/*
 * Rectangle overlay made of one Polygon and four corner Marker objects, all created in the
 * constructor. setBounds derives the corner list from the bounding box and pushes it into the
 * polygon and each marker. setVisibleAll is what shows or hides those parts, since setVisible on
 * the rectangle changes only its own field and hook.
 */
package app.kml.icon;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.LatLng;

import app.map.overlay3.Marker;
import app.map.overlay3.Polygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RectangleOverlay extends BaseOverlay {
    public BoundingBox bounds = null;
    public String title = null;
    public Float opacity = null;
    /**
     * This is a fixed-size list from Arrays.asList: its elements can be replaced but not added or
     * removed.
     */
    public final List<MarkerOverlay> corners;
    public boolean animated = false;
    public final PolygonOverlay polygon;

    public abstract void onOpacityChanged(Float opacity);
    public abstract void onBoundsChanged(BoundingBox bounds);

    public RectangleOverlay() {
        this.polygon = new Polygon();
        MarkerOverlay[] markers = new MarkerOverlay[4];
        markers[0] = new Marker();
        markers[1] = new Marker();
        markers[2] = new Marker();
        markers[3] = new Marker();
        this.corners = Arrays.asList(markers);
    }

    public void setBounds(BoundingBox bounds) {
        this.bounds = bounds;
        // This local variable shadows the field, so the markers are reached through this.corners.
        // get(0) to get(3) need at least four points. The same list object becomes the polygon's
        // vertices. The children are updated before onBoundsChanged fires. bounds must not be
        // null.
        ArrayList<LatLng> corners = bounds.getCorners();
        this.polygon.setVertices(corners);
        this.corners.get(0).setPosition(corners.get(0));
        this.corners.get(1).setPosition(corners.get(1));
        this.corners.get(2).setPosition(corners.get(2));
        this.corners.get(3).setPosition(corners.get(3));

        if (handle != null) {
            onBoundsChanged(bounds);
        }
    }

    public void setVisibleAll(boolean value) {
        polygon.setVisible(value);
        for (MarkerOverlay marker : corners) {
            marker.setVisible(value);
        }
    }
}
