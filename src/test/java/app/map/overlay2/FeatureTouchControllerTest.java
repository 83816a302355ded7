/*
 * Drives the map adapter's touch handling with synthetic Robolectric motion events, then checks
 * what the map screen's listener is told and how the drawn Google Maps shapes change. A Touches
 * instance records each callback as a string. The map and path helpers build the shared scene: an
 * opened map with a three-vertex polyline across its middle. touch plays a whole gesture and then
 * runs the looper's pending work, so every assertion sees the state after the gesture has settled.
 * The tests apply undo steps directly on the overlays and read the native Polyline or Polygon
 * behind each handle to confirm that the screen shows them.
 */
package app.map.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.kml.icon.BaseOverlay;
import app.kml.icon.MarkerData;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.map.convert.GoogleMapAdapter;
import app.map.convert.GoogleMapAdapterTest;

@RunWith(RobolectricTestRunner.class)
public class FeatureTouchControllerTest {

    /** What the map screen is told of the touches. */
    static class Touches implements FeatureTouchController.FeatureEditListener {
        /**
         * Each callback appends one fixed string, so a test compares the whole ordered list of
         * gestures against an expected list and clears it between steps.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the last long-pressed map point or the from position reported at a drag end; the
         * tests feed it back into setPointAt or insertPoint to undo the edit.
         */
        LatLng previous;

        @Override public void onDragCancelled() {}
        @Override public void onMapClick(LatLng point) { events.add("map click"); }
        @Override public void onMapLongPress(LatLng point) { events.add("map long press"); previous = point; }
        @Override public void onPolylineVertexTap(PolylineOverlay overlay, int i) { events.add("tap " + overlay.id + " " + i); }
        @Override public void onPolylineVertexSelected(PolylineOverlay overlay, int i) { events.add("long press " + overlay.id + " " + i); }
        /**
         * Logs "drag start" with the index, which the drag assertions expect to come before "drag
         * end".
         */
        @Override public void onPolylinePointDragEnd(PolylineOverlay overlay, int i, LatLng from) { events.add("drag start " + i); }
        @Override public void onPolylineVertexDragEnd(PolylineOverlay overlay, int i, LatLng from) { events.add("drag end " + i); previous = from; }
        @Override public void onPolygonVertexDrag(PolygonOverlay overlay, int i, LatLng from) { events.add("polygon drag start " + i); }
        @Override public void onPolygonVertexDragEnd(PolygonOverlay overlay, int i, LatLng from) { events.add("polygon drag end " + i); previous = from; }
    }

    /**
     * Opens the map with the listener and redraws a MarkerData at the path's middle vertex with
     * 14f. It then idles the main looper so the posted map work has run before any screen point is
     * computed.
     */
    static GoogleMapAdapter map(Touches listener) {
        GoogleMapAdapter map = GoogleMapAdapterTest.openMap(listener);
        map.redrawFeature(new MarkerData(new LatLng(45.5, 6.5), 14f));
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    static PolylineOverlay path(GoogleMapAdapter map) {
        // The three vertices lie on latitude 45.5 at longitudes 6.49, 6.5 and 6.51, so vertex 1
        // sits at the marker's position. Z-index 2 puts the line above the field polygon (1) in
        // the hit test and below the border (5).
        PolylineOverlay line = SharedHolder.getInstance().createPolyline();
        line.points = new ArrayList<>(Arrays.asList(new GeoPoint(new LatLng(45.5, 6.49), 1000.0, null),
                new GeoPoint(new LatLng(45.5, 6.5), 1000.0, null), new GeoPoint(new LatLng(45.5, 6.51), 1000.0, null)));
        line.setZIndex(2);
        map.addPolyline("path", line, null);
        // Idled so that the native handle exists when native0 reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return line;
    }

    /** A finger put down at from, held for holdMs, moved to to and lifted; then the map's pending work runs. */
    static void touch(GoogleMapAdapter map, Point from, Point to, long holdMs) throws InterruptedException {
        Thread.sleep(300); // a new touch, not the second of a double tap
        View view = map.mapFragment.getView();
        // All three events share this down time. Only ACTION_DOWN is followed by the hold, so 0
        // gives a tap or drag and 600 gives a long press in these tests.
        long down = SystemClock.uptimeMillis();
        map.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, (float) from.x, (float) from.y, 0));
        // Advances the looper clock by the hold so any delayed work posted by ACTION_DOWN fires
        // before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        map.onTouch(view, MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (float) to.x, (float) to.y, 0));
        map.onTouch(view, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, (float) to.x, (float) to.y, 0));
        // Runs the 300 ms after lifting; the first test relies on this because a single tap is
        // reported only once no second tap follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static LatLng native0(Object handle, int i) {
        // Throws ClassCastException for any handle that is neither a Polyline nor a Polygon, and
        // converts the Google Maps LatLng to the app's own type for assertNear.
        com.google.android.gms.maps.model.LatLng p = handle instanceof Polyline
                ? ((Polyline) handle).getPoints().get(i) : ((Polygon) handle).getPoints().get(i);
        return new LatLng(p.latitude, p.longitude);
    }

    static void assertNear(LatLng expected, LatLng actual) {
        // A tolerance of 1e-6 degrees absorbs the rounding of screen-to-map projections.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    @Test
    public void aTapSelectsTheLineAndItsVertexIsDraggedInsertedAndDeletedUndoably() throws Exception {
        Touches listener = new Touches();
        GoogleMapAdapter map = map(listener);
        PolylineOverlay line = path(map);
        Point vertex = map.toScreenPoint(new LatLng(45.5, 6.5));

        // a tap near the line selects it (it is not clickable yet, so the map waits for a second tap first)
        touch(map, new Point(vertex.x + 5, vertex.y + 10), new Point(vertex.x + 5, vertex.y + 10), 0);
        // The tap lands 5 and 10 points off vertex 1, close enough for the hit to resolve to that
        // vertex.
        assertEquals(Arrays.asList("tap path 1"), listener.events);
        // the screen, editing, makes the selected line's vertices draggable
        line.clickable = true;
        line.geodesic = true;

        // a drag puts the vertex 50 dp above the finger, on the map's own line too
        listener.events.clear();
        // The finger moves 100 points down, but the vertex ends 50 points above the finger, so
        // moved is computed at vertex.y + 50 rather than at the finger.
        touch(map, vertex, new Point(vertex.x, vertex.y + 100), 0);
        assertEquals(Arrays.asList("drag start 1", "drag end 1"), listener.events);
        LatLng moved = map.toLatLng(new Point(vertex.x, vertex.y + 50));
        assertNear(moved, native0(line.handle, 1));
        // undone: the screen puts back the position the drag reports
        assertNear(new LatLng(45.5, 6.5), listener.previous);
        line.setPointAt(1, listener.previous);
        assertNear(new LatLng(45.5, 6.5), native0(line.handle, 1));

        // a long press on a vertex asks to delete it; undone by inserting it back
        listener.events.clear();
        Point first = map.toScreenPoint(new LatLng(45.5, 6.49));
        // Held for 600 ms, long enough to count as a long press, on vertex 0.
        touch(map, first, first, 600);
        assertEquals(Arrays.asList("long press path 0"), listener.events);
        line.removePoint(0);
        // Removing vertex 0 leaves two of the three points on the native polyline.
        assertEquals(2, ((Polyline) line.handle).getPoints().size());
        line.insertPoint(0, new LatLng(45.5, 6.49), null, 1000.0);
        assertNear(new LatLng(45.5, 6.49), native0(line.handle, 0));

        // a long press on the bare map adds a vertex there; undone by removing it
        listener.events.clear();
        // 200 points right and 100 points up from vertex 1 is far from the line, so the long press
        // goes to the map.
        Point bare = new Point(vertex.x + 200, vertex.y - 100);
        touch(map, bare, bare, 600);
        assertEquals(Arrays.asList("map long press"), listener.events);
        // Index 3 appends after the three existing vertices, using the point the long press
        // reported.
        line.insertPoint(3, listener.previous, null, null);
        assertNear(map.toLatLng(bare), native0(line.handle, 3));
        line.removePoint(3);
        assertEquals(3, ((Polyline) line.handle).getPoints().size());
    }

    @Test
    public void hitsFallWithin25dpOnTheTopFeatureAndNotInAHole() throws Exception {
        Touches listener = new Touches();
        GoogleMapAdapter map = map(listener);
        PolylineOverlay line = path(map);
        line.clickable = true;
        PolygonOverlay field = SharedHolder.getInstance().createPolygon();
        // The outer ring repeats its first corner at index 4 to close itself, so dragging corner 0
        // must also move index 4.
        field.vertices = new ArrayList<>(Arrays.asList(new LatLng(45.49, 6.48), new LatLng(45.49, 6.52), new LatLng(45.51, 6.52),
                new LatLng(45.51, 6.48), new LatLng(45.49, 6.48)));
        // The hole spans 45.505–45.509 by 6.505–6.515, which contains the probe point 45.507, 6.51
        // used below.
        field.holes.add(new ArrayList<>(Arrays.asList(new LatLng(45.505, 6.505), new LatLng(45.505, 6.515), new LatLng(45.509, 6.515),
                new LatLng(45.509, 6.505))));
        field.setZIndex(1);
        field.clickable = true;
        field.closed = true;
        map.addPolygon("field", field, null);
        PolygonOverlay border = SharedHolder.getInstance().createPolygon();
        border.vertices = new ArrayList<>(field.vertices);
        border.setZIndex(5);
        border.clickable = true;
        // Has the same vertices as the field and the highest z-index, yet findFeatureAt is
        // expected never to return it.
        map.addPolygon("ground-overlay-bounds#bounds-polygon#scan", border, null);
        shadowOf(Looper.getMainLooper()).idle();
        Point vertex = map.toScreenPoint(new LatLng(45.5, 6.5));

        // 20 dp below the line's vertex: the line, above the field, at that vertex
        Pair<BaseOverlay, Object[]> hit = map.findFeatureAt(map.toLatLng(new Point(vertex.x, vertex.y + 20)), true);
        assertSame(line, hit.first);
        assertEquals(1, hit.second[0]);
        assertEquals(true, hit.second[1]);
        // 40 dp below: the field around it (a hit inside, not on a vertex)
        hit = map.findFeatureAt(map.toLatLng(new Point(vertex.x, vertex.y + 40)), true);
        assertSame(field, hit.first);
        assertEquals(false, hit.second[1]);
        // in the field's hole there is nothing: the ground overlay's border is never hit
        assertNull(map.findFeatureAt(new LatLng(45.507, 6.51), true));

        // the field's first corner dragged: its closing copy goes along, the ring stays closed
        Point corner = map.toScreenPoint(new LatLng(45.49, 6.48));
        // The finger moves 30 points left and 80 points down; as with the line, the vertex ends 50
        // points above the finger, at corner.y + 30.
        touch(map, corner, new Point(corner.x - 30, corner.y + 80), 0);
        assertEquals(Arrays.asList("polygon drag start 0", "polygon drag end 0"), listener.events);
        LatLng moved = map.toLatLng(new Point(corner.x - 30, corner.y + 30));
        assertNear(moved, native0(field.handle, 0));
        assertNear(moved, native0(field.handle, 4));
        // previous is the corner's original position, reported so the screen can undo the drag.
        assertNear(new LatLng(45.49, 6.48), listener.previous);
    }
}
