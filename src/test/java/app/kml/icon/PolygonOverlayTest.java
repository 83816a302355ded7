/*
 * Checks Polygon's perimeter over its own closed ring, and its area for a given vertex list, on a
 * one-degree square with a half-degree hole.
 */
package app.kml.icon;

import static org.junit.Assert.assertEquals;

import com.at.msa.utils.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import app.map.overlay3.Polygon;

public class PolygonOverlayTest {

    @Test
    public void perimeterAndAreaLessItsHole() {
        Polygon square = new Polygon();
        // The ring repeats its first vertex at the end, which gives four sides.
        square.vertices = new ArrayList<>(Arrays.asList(new LatLng(0, 0), new LatLng(0, 1), new LatLng(1, 1), new LatLng(1, 0), new LatLng(0, 0)));
        ArrayList<LatLng> hole = new ArrayList<>(Arrays.asList(new LatLng(0.25, 0.25), new LatLng(0.25, 0.75), new LatLng(0.75, 0.75), new LatLng(0.75, 0.25)));
        // three sides of one degree on the 6378137 m sphere (111,319 m), the northern one a bit shorter
        assertEquals(3 * 111319.49 + 111302.53, square.computePerimeter(), 1);
        // One square degree at the equator is about 111,319.49² ≈ 1.2392e10 m².
        assertEquals(1.2392e10, square.computeArea(square.vertices), 1e7);
        // the open ring is closed for the area: a quarter of the square's surface
        assertEquals(1.2392e10 / 4, square.computeArea(hole), 1e7);
    }
}
