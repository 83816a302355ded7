/*
 * Holds one of two marker forms, chosen by the constructor: a position with a rotation, or a
 * bounding box with an index. The fields of the other form stay null.
 */
package app.kml.icon;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.LatLng;

public class MarkerData {
    public LatLng position;
    public Float rotation;
    public BoundingBox bounds;
    public Integer index;

    public MarkerData(LatLng position, Float rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public MarkerData(BoundingBox bounds, int index) {
        this.bounds = bounds;
        this.index = index;
    }
}
