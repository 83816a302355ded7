/*
 * Polygon overlay data with an outer ring in vertices and holes as separate rings, plus geometry
 * helpers, some of which take the ring as an argument. offsetBy replaces every vertex and hole
 * point with its translated LatLng, then fires onVerticesChanged and onHolesChanged. removeVertex
 * re-closes the ring when an end vertex is removed, so it expects a ring stored with the first
 * point repeated last. The setters notify only while handle is set, whereas offsetBy and
 * removeVertex notify unconditionally.
 */
package app.kml.icon;

import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;

import java.util.ArrayList;

public abstract class PolygonOverlay extends BaseOverlay {
    public Double opacity = null;
    public Integer fillColor = null;
    public Integer strokeColor = null;
    public boolean closed = false;
    public ArrayList<LatLng> vertices = new ArrayList<>();
    public ArrayList<ArrayList<LatLng>> holes = new ArrayList<>();

    public void offsetBy(LatLng t) {
        for (int i = 0; i < vertices.size(); i++) {
            vertices.set(i, vertices.get(i).plus(t));
        }
        for (int i = 0; i < holes.size(); i++) {
            for (int j = 0; j < holes.get(i).size(); j++) {
                holes.get(i).set(j, holes.get(i).get(j).plus(t));
            }
        }
        onVerticesChanged(vertices);
        onHolesChanged(holes);
    }

    public abstract void onStrokeColorChanged(Integer strokeColor);

    public abstract void onHolesChanged(ArrayList<ArrayList<LatLng>> holes);

    public abstract void onVerticesChanged(ArrayList<LatLng> vertices);

    public abstract void onFillColorChanged(Integer fillColor);

    public abstract void onOpacityChanged(Double opacity);

    // Spherical polygon area on the WGS84 equatorial radius, closing the ring if needed
    public final double computeArea(ArrayList<LatLng> vertices) {
        if (vertices.size() < 3) return 0;
        if (!vertices.get(0).equals(vertices.get(vertices.size() - 1))) {
            vertices = new ArrayList<>(vertices);
            vertices.add(vertices.get(0));
        }
        double area = 0;
        for (int i = 0; i < vertices.size() - 1; i++) {
            area += Math.toRadians(vertices.get(i + 1).longitude - vertices.get(i).longitude) *
                        (2 + Math.sin(Math.toRadians(vertices.get(i).latitude)) + Math.sin(Math.toRadians(vertices.get(i + 1).latitude)));
        }
        area = area * 6378137.0 * 6378137.0 / 2.0;
        return Math.abs(area);
    }

    /**
     * Sums distances between consecutive stored vertices without closing the ring, so the closing
     * edge counts only when the last vertex repeats the first.
     */
    public double computePerimeter() {
        double perimeter = 0;
        for (int i = 1; i < vertices.size(); i++) {
            perimeter += MsaUtils.distance(vertices.get(i - 1), vertices.get(i));
        }
        return perimeter;
    }

    public LatLng getVertex(int i) {
        if (vertices == null) {
            return null;
        }
        if (i >= 0 && i < vertices.size()) {
            return vertices.get(i);
        }
        return null;
    }

    // Ray casting point-in-polygon test
    public final boolean containsPoint(ArrayList<LatLng> vertices, LatLng test) {
        boolean result = false;
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            if ((vertices.get(i).latitude > test.latitude) != (vertices.get(j).latitude > test.latitude) &&
                    (test.longitude < (vertices.get(j).longitude - vertices.get(i).longitude) * (test.latitude -
                            vertices.get(i).latitude) / (vertices.get(j).latitude - vertices.get(i).latitude) + vertices.get(i).longitude)) {
                result = !result;
            }
        }
        return result;
    }

    public void removeVertex(int index) {
        if (vertices != null && index >= 0 && index < vertices.size()) {
            // Removing an end vertex drops both copies of the closing point and appends the new
            // first one: [A, B, C, D, A] with index 0 becomes [B, C, D, B]. The hook below fires
            // even when index is out of range and nothing changed.
            if (index == 0) {
                vertices.remove(index);
                vertices.remove(vertices.size() - 1);
                vertices.add(vertices.get(0));
            } else if (index == vertices.size() - 1) {
                vertices.remove(index);
                vertices.remove(0);
                vertices.add(vertices.get(0));
            } else {
                vertices.remove(index);
            }
        }
        onVerticesChanged(vertices);
    }

    public void setStrokeColor(Integer value) {
        this.strokeColor = value;
        if (handle != null) {
            onStrokeColorChanged(value);
        }
    }

    public void setVertices(ArrayList<LatLng> vertices) {
        this.vertices = vertices;
        if (handle != null) {
            onVerticesChanged(vertices);
        }
    }

    public void setFillColor(Integer value) {
        this.fillColor = value;
        if (handle != null) {
            onFillColorChanged(value);
        }
    }

    /** Sets the outline width, which this class keeps in opacity. */
    public void setStrokeWidth(Double value) {
        setOpacity(value);
    }

    public void setOpacity(Double value) {
        this.opacity = value;
        if (handle != null) {
            onOpacityChanged(value);
        }
    }
}
