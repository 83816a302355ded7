/*
 * Turns raw touch events on a map view into feature edits. On touch-down it hit-tests the stored
 * markers, polylines, multi-polylines, polygons and rectangles. On move it drags either one vertex
 * or the whole shape. On up it reports a tap or drag result to the FeatureEditListener. Subclasses
 * supply the screen/LatLng projection, camera state and drawing, while the shared fields
 * hitResult, downPoint and dragging carry one gesture from ACTION_DOWN through ACTION_MOVE to
 * ACTION_UP. The add methods register features in the lists that findFeatureAt searches, and the
 * icon helpers resolve, fetch and scale marker bitmaps from assets, HTTP or a zipped source.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;
import com.at.msa.utils.Point;

import app.map.overlay2.bitmap.BitmapCache;
import app.map.overlay2.bitmap.SizeLimit;
import app.kml.icon.BaseOverlay;
import app.kml.icon.CameraState;
import app.kml.icon.CircleShape;
import app.kml.icon.MarkerData;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.icon.RectangleOverlay;
import app.kml.icon.TweenState;
import app.map.convert.GoogleMapAdapter;
import app.map.convert.PolylineTask;
import app.kml.source.StreamSource;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Abstract: a concrete subclass must provide projection, camera and drawing. addMultiPolyline and
 * setPadding cast this to GoogleMapAdapter, so those two methods only work when the instance is
 * one.
 */
public abstract class FeatureTouchController implements View.OnTouchListener {

    /**
     * Callbacks fired from onTouch and notifyCameraChanged. Only onDragCancelled has no default
     * body, so an implementer must supply it and may leave every other method as a no-op.
     */
    public interface FeatureEditListener {
        default void onMapLongPress(LatLng point ) {}
        default void onMapClick(LatLng point) {}
        void onDragCancelled();
        default void onTileOverlayTap(CircleShape overlay) {}
        default void onTileOverlayLongPress(CircleShape overlay) {}
        default void onMarkerTap(MarkerOverlay overlay, LatLng position) {}
        default void onMarkerDragEnd(MarkerOverlay overlay) {}
        default void onMarkerDragStart(MarkerOverlay overlay) {}
        default void onMarkerEvent(MarkerOverlay overlay) {}
        default void onPolylineVertexDragEnd(PolylineOverlay overlay, int vertexIndex, LatLng newPosition) {}
        default void onPolylineMoved(PolylineOverlay overlay) {}
        default void onPolylineMoveEnd(PolylineOverlay overlay, LatLng translation) {}
        default void onPolylineVertexSelected(PolylineOverlay overlay, int vertexIndex) {}
        default void onPolylineVertexTap(PolylineOverlay overlay, int vertexIndex) {}
        default void onPolylinePointDragEnd(PolylineOverlay overlay, int vertexIndex, LatLng newPosition) {}
        default void onMultiPolylinePointDragEnd(MultiPolylineOverlay overlay, int pathIndex, int vertexIndex, LatLng newPosition) {}
        default void onMultiPolylinePointDrag(MultiPolylineOverlay overlay, int pathIndex, int vertexIndex, LatLng newPosition) {}
        default void onMultiPolylineVertexTap(MultiPolylineOverlay overlay, int pathIndex, int vertexIndex) {}
        default void onMultiPolylineDragEnd(MultiPolylineOverlay overlay) {}
        default void onMultiPolylineSelected(MultiPolylineOverlay overlay, int pathIndex, int vertexIndex) {}
        default void onMultiPolylineMoved(MultiPolylineOverlay overlay, LatLng translation) {}
        default void onPolygonMoved(PolygonOverlay overlay, LatLng translation) {}
        default void onPolygonMoveEnd(PolygonOverlay overlay) {}
        default void onPolygonVertexDrag(PolygonOverlay overlay, int vertexIndex, LatLng newPosition) {}
        default void onPolygonVertexDragEnd(PolygonOverlay overlay, int vertexIndex, LatLng newPosition) {}
        default void onPolygonVertexTap(PolygonOverlay overlay, int vertexIndex) {}
        default void onPolygonVertexSelected(PolygonOverlay overlay, int vertexIndex) {}
        default void onRectangleChanged(RectangleOverlay overlay, BoundingBox bounds) {}
        default void onRectangleDragEnd(RectangleOverlay overlay) {}
        default void onRectangleDragStart(RectangleOverlay overlay) {}
        default void onRectangleMoveEnd(RectangleOverlay overlay) {}
        default void onRectangleTap(RectangleOverlay overlay, BoundingBox bounds) {}
        default void onRectangleSelected(RectangleOverlay overlay) {}
        /**
         * The four change flags compare against the previous camera state, so all of them are
         * false on the first notification after cameraState was null.
         */
        default void onCameraMoved(CameraMoveReason reason, CameraState active, boolean targetChanged, boolean tiltChanged, boolean bearingChanged, boolean zoomChanged) {}
    }

    /**
     * Passed through unchanged by notifyCameraChanged to onCameraMoved; nothing in this class
     * chooses a value itself.
     */
    public enum CameraMoveReason {
        API_ANIMATION,
        DEVELOPER_ANIMATION,
        USER_GESTURE
    }

    /**
     * May be null; every dispatch in onTouch and notifyCameraChanged checks it first, so a null
     * listener only disables callbacks while dragging still moves features.
     */
    public FeatureEditListener listener;

    public Context appContext;

    public StreamSource tileProvider;

    /**
     * These lists are what findFeatureAt searches, and findFeatureAt sorts them in place, so their
     * order changes on every touch-down. Code iterating them must not assume insertion order.
     */
    public final List<MarkerOverlay> markers = new ArrayList<>();
    public final List<PolylineOverlay> polylines = new ArrayList<>();
    public final List<MultiPolylineOverlay> multiPolylines = new ArrayList<>();
    public final List<PolygonOverlay> polygons = new ArrayList<>();
    public final List<RectangleOverlay> rectangles = new ArrayList<>();
    public final List<CircleShape> overlays = new ArrayList<>();

    public FeatureTouchController(Context appContext, FeatureEditListener listener) {
        // Keeps the application context rather than the one passed in, so holding this controller
        // does not keep an Activity alive.
        this.appContext = appContext.getApplicationContext();
        this.listener = listener;
    }

    /**
     * These two must be inverse projections for the current camera; drags convert finger positions
     * with toLatLng and rectangle moves round-trip corners through toScreenPoint and back.
     */
    public abstract Point toScreenPoint(LatLng point);
    public abstract LatLng toLatLng(Point screenPoint);

    //Listen for special touch events on the View.
    public Point downPoint = null;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_CANCEL; a null downPoint makes ACTION_UP skip
     * dispatch and ACTION_MOVE return false.
     */
    public LatLng downLatLng = null;
    public CameraState downCameraState = null;
    /**
     * Both handlers use the no-argument constructor, so they bind to the Looper of the thread that
     * builds this object and their runnables run there.
     */
    public final Handler longPressHandler = new Handler();
    public final Handler clickHandler = new Handler();
    /**
     * Millisecond time of the previous ACTION_DOWN, used only for the 250 ms double-touch check.
     */
    public Long lastTouchTime = null;
    public boolean dragging = false;
    /**
     * Set when a second down arrives within 250 ms of the last one; the following ACTION_UP is
     * then consumed without any click or listener dispatch.
     */
    public boolean ignoreNextUp = false;

    /**
     * Called by the add methods while this object's monitor is held; the subclass owns the
     * onFinished runnable and decides when it runs.
     */
    public abstract void drawPolyline(final PolylineOverlay polyline,
                                      final Runnable onFinished);

    public abstract void drawMarker(final MarkerOverlay marker,
                                    final Runnable onFinished);

    public abstract void drawTileOverlay(CircleShape overlay, Runnable onFinished);

    //1. Figure out if we're dragging, or just touching
    //2. If touching, perform a click
    //3. If dragging, build custom drag support.
    //4. Provide callbacks.
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getAction is compared unmasked, so performClick runs for a plain single-pointer up
        // before the masked switch below handles the same event.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }

        final Point touchPoint = new Point(motionEvent.getX(), motionEvent.getY());
        // The masked action drops pointer-index bits; secondary-pointer actions match no case and
        // the method returns false.
        switch(motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
                //Cleanup and reset everything.
                longPressHandler.removeCallbacksAndMessages(null);
                downPoint = null;
                downLatLng = null;
                downCameraState = null;
                break;
            case MotionEvent.ACTION_DOWN:
                // A down starts a fresh gesture: the point, its LatLng and the camera are
                // captured, and both pending long-press and delayed-click runnables are cancelled.
                downPoint = touchPoint;
                downLatLng = toLatLng(downPoint);
                downCameraState = getCameraPosition();
                longPressHandler.removeCallbacksAndMessages(null);
                clickHandler.removeCallbacksAndMessages(null);
                //A second down within 250ms makes the next up be ignored.
                long now = new Date().getTime();
                // Example: a previous down at 1000 ms and this one at 1200 ms gives 200 ≤ 250, so
                // ignoreNextUp is true; a down at 1300 ms gives 300 and resets it to false.
                ignoreNextUp = (lastTouchTime != null && now-lastTouchTime <= 250);
                lastTouchTime = now;
                // The hit test runs once per gesture with requireClickable set, and every later
                // move and the final up reuse this result rather than testing again.
                hitResult = findFeatureAt(downLatLng, true);
                //Schedule the 'tap and hold' callback.
                final Runnable r = new SelectionDispatcher(this);
                // Fires the long-press selection after 500 ms unless an up, a cancel, a new down
                // or a move past the drag threshold removes it first.
                longPressHandler.postDelayed(r,500);
                break;
            case MotionEvent.ACTION_UP:
                // The long press is cancelled and dragging is reset even when this up is then
                // ignored, so a swallowed double-touch still ends any drag.
                longPressHandler.removeCallbacksAndMessages(null);
                dragging = false;
                if(ignoreNextUp) {
                    ignoreNextUp = false;
                    break;
                }

                if(downPoint == null)
                    break;

                // The screen distance from down to up is truncated to whole pixels, then divided
                // by density to get density-independent units. On a density-3 screen, 29 px gives
                // 9.67 and counts as a click, while 30 px gives 10 and does not.
                double dragDistanceInDp = (int)Math.sqrt(MsaUtils.squaredDistance(downPoint, touchPoint));
                double dragDistanceInPx = dragDistanceInDp / appContext.getResources().getDisplayMetrics().density;
                // Only an empty-map tap is delayed: LoadResultRunnable waits 250 ms on
                // clickHandler, and a new down inside that window clears it.
                if(hitResult == null && dragDistanceInPx < 10) {
                    Runnable runnable = new LoadResultRunnable(this);
                    clickHandler.postDelayed(runnable, 250);
                } else if(hitResult != null) {
                    if (listener != null) {
                        if (hitResult.first instanceof MarkerOverlay) {
                            MarkerOverlay o = (MarkerOverlay) hitResult.first;
                            // For markers the array holds only the marker position recorded at
                            // touch-down.
                            LatLng position = (LatLng) hitResult.second[0];
                            listener.onMarkerTap(o, position);
                        } else if (hitResult.first instanceof PolylineOverlay) {
                            PolylineOverlay o = (PolylineOverlay) hitResult.first;
                            final int pointIndex = (int) hitResult.second[0];
                            final boolean clickedPointAndNotSegment = (boolean) hitResult.second[1];
                            LatLng clickPosition = (LatLng) hitResult.second[4];
                            // Read from the live points list after any drag, so the difference
                            // passed to onPolylineMoveEnd compares the vertex now with where it
                            // was at touch-down.
                            LatLng offset = o.points.get(pointIndex).latLng;
                            if(o.geodesic && clickedPointAndNotSegment) {
                                listener.onPolylineVertexDragEnd(o, pointIndex, clickPosition);
                            } else if(o.clickable) {
                                listener.onPolylineMoveEnd(o, LatLng.difference(offset, clickPosition));
                            }
                        } else if(hitResult.first instanceof MultiPolylineOverlay) {
                            MultiPolylineOverlay o = (MultiPolylineOverlay) hitResult.first;
                            final int pathIndex = (int) hitResult.second[0];
                            final int pointIndex = (int) hitResult.second[1];
                            final boolean clickedPointAndNotSegment = (boolean) hitResult.second[2];
                            final LatLng clickPosition = (LatLng) hitResult.second[5];
                            LatLng offset = o.paths.get(pathIndex).get(pointIndex).latLng;
                            if (o.geodesic && clickedPointAndNotSegment) {
                                listener.onMultiPolylinePointDragEnd(o, pathIndex, pointIndex, clickPosition);
                            } else if(o.clickable) {
                                listener.onMultiPolylineMoved(o, LatLng.difference(offset, clickPosition));
                            }
                        } else if(hitResult.first instanceof PolygonOverlay) {
                            PolygonOverlay o = (PolygonOverlay) hitResult.first;
                            final int pointIndex = (int) hitResult.second[0];
                            final boolean clickedPointAndNotSegment = (boolean) hitResult.second[1];
                            final LatLng clickPoint = (LatLng) hitResult.second[4];
                            final LatLng offset = o.vertices.get(pointIndex);
                            if(o.closed && clickedPointAndNotSegment) {
                                listener.onPolygonVertexDragEnd(o, pointIndex, clickPoint);
                            } else if(o.clickable){
                                listener.onPolygonMoved(o, LatLng.difference(offset, clickPoint));
                            }
                        } else if(hitResult.first instanceof RectangleOverlay) {
                            RectangleOverlay o = (RectangleOverlay) hitResult.first;
                            final boolean clickedPointAndNotSegment = (boolean) hitResult.second[1];
                            final BoundingBox newBounds = (BoundingBox) hitResult.second[4];
                            if (o.animated && clickedPointAndNotSegment) {
                                listener.onRectangleChanged(o, newBounds);
                            } else if(o.clickable) {
                                listener.onRectangleTap(o, newBounds);
                            }
                        }
                    }
                }
                break;
            // Before a drag starts, movement must exceed 10 dp, with both sides converted with
            // dpToPx; returning false until then leaves the gesture to the view so the map can
            // pan. Once dragging is true, the threshold is skipped.
            case MotionEvent.ACTION_MOVE: {
                if(!dragging) {
                    if(downPoint == null || MsaUtils.dpToPx(appContext, (int)Math.sqrt(MsaUtils.squaredDistance(downPoint, touchPoint)))
                            <= MsaUtils.dpToPx(appContext, 10)) {
                        return false;
                    }
                }
                // True only on the first move past the threshold, so the single listener call in
                // each branch below fires once per drag, not on every move.
                boolean justStarted = !dragging;
                dragging = true;
                longPressHandler.removeCallbacksAndMessages(null);
                // With no hit, control falls to the break and returns false, letting the map
                // handle the drag. A hit returns true below so the map does not pan while a
                // feature moves.
                if(hitResult != null) {
                    if(hitResult.first instanceof MarkerOverlay) {
                        final MarkerOverlay o = (MarkerOverlay) hitResult.first;
                        // The marker is placed 50 dp above the finger rather than under it; at
                        // density 2 that is 100 px higher on screen.
                        o.setPosition(toLatLng(new Point(touchPoint.x, touchPoint.y-MsaUtils.dpToPx(appContext, 50))));
                        if(justStarted && listener != null) {
                            listener.onMarkerDragStart(o);
                        }
                    } else if(hitResult.first instanceof PolylineOverlay) {
                        final PolylineOverlay o = (PolylineOverlay) hitResult.first;
                        final int pointIndex = (int) hitResult.second[0];
                        final boolean clickedCandidatePoint = (boolean) hitResult.second[1];
                        final LatLng offset = (LatLng) hitResult.second[2];
                        final LatLng clickPoint = (LatLng) hitResult.second[4];
                        if(o.geodesic && clickedCandidatePoint) {
                            // Vertex drag uses the same 50 dp lift as markers; the listener
                            // receives the vertex position from touch-down, not the new one.
                            o.setPointAt(pointIndex, toLatLng(new Point(touchPoint.x, touchPoint.y-MsaUtils.dpToPx(appContext, 50))));
                            if(justStarted && listener != null) {
                                listener.onPolylinePointDragEnd(o, pointIndex, clickPoint);
                            }
                        } else if(o.clickable){
                            //Offset and Move
                            LatLng selectedPoint = o.points.get(pointIndex).latLng;
                            // offsetBy receives the current touch-to-vertex difference minus the
                            // one stored at touch-down, so each move shifts the line by how far
                            // the finger travelled since the vertex was last placed and the grab
                            // point stays under the finger.
                            o.offsetBy(LatLng.difference(toLatLng(touchPoint), selectedPoint).minus(offset));
                            if(justStarted && listener != null) {
                                listener.onPolylineMoved(o);
                            }
                        }
                    } else if(hitResult.first instanceof MultiPolylineOverlay) {
                        final MultiPolylineOverlay o = (MultiPolylineOverlay) hitResult.first;
                        final int pathIndex = (int) hitResult.second[0];
                        final int pointIndex = (int) hitResult.second[1];
                        final boolean clickedCandidatePoint = (boolean) hitResult.second[2];
                        final LatLng offset = (LatLng) hitResult.second[3];
                        final LatLng clickPoint = (LatLng) hitResult.second[5];
                        if (o.geodesic && clickedCandidatePoint) {
                            Log.i(getClass().getName(), "multiPolyline.arePointsDraggable() && clickedPointAndNotSegment");
                            Point newPoint = new Point(touchPoint.x, touchPoint.y - MsaUtils.dpToPx(appContext, 50));
                            // The GeoPoint is changed in place and the same list is handed back to
                            // setPaths so the overlay picks up the edit.
                            o.paths.get(pathIndex).get(pointIndex).latLng = toLatLng(newPoint);
                            o.setPaths(o.paths);
                            if(justStarted && listener != null) {
                                listener.onMultiPolylinePointDrag(o, pathIndex, pointIndex, clickPoint);
                            }
                        } else if(o.clickable){
                            //Offset and move.
                            LatLng selectedPoint = o.paths.get(pathIndex).get(pointIndex).latLng;
                            o.offsetBy(LatLng.difference(toLatLng(touchPoint), selectedPoint).minus(offset));
                            if(justStarted && listener != null) {
                                listener.onMultiPolylineDragEnd(o);
                            }
                        }
                    } else if(hitResult.first instanceof PolygonOverlay) {
                        final PolygonOverlay o = (PolygonOverlay) hitResult.first;
                        final int pointIndex = (int) hitResult.second[0];
                        final boolean clickedCandidatePoint = (boolean) hitResult.second[1];
                        final LatLng offset = (LatLng) hitResult.second[2];
                        final LatLng clickPosition = (LatLng) hitResult.second[4];
                        if(o.closed && clickedCandidatePoint) {
                            //Dragging a vertex
                            final LatLng newPoint = toLatLng(new Point(touchPoint.x, touchPoint.y - MsaUtils.dpToPx(appContext, 50)));
                            // When the first or last vertex moves, the other end is written too,
                            // keeping a ring whose last vertex repeats the first closed. With five
                            // vertices, dragging index 0 also sets index 4.
                            o.vertices.set(pointIndex, newPoint);
                            if(pointIndex == 0) {
                                o.vertices.set(o.vertices.size()-1, newPoint);
                            }
                            if(pointIndex == o.vertices.size()-1) {
                                o.vertices.set(0, newPoint);
                            }
                            // The vertices list was edited in place; passing it back through
                            // setVertices pushes the change to the overlay.
                            o.setVertices(o.vertices);
                            if(justStarted && listener != null) {
                                listener.onPolygonVertexDrag(o, pointIndex, clickPosition);
                            }
                        } else {
                            //Move
                            if(o.clickable) {
                                LatLng selectedPoint = o.vertices.get(pointIndex);
                                // Same grab-point arithmetic as the polyline move, using the
                                // polygon vertex found at touch-down (vertex 0 for an interior
                                // hit).
                                o.offsetBy(LatLng.difference(toLatLng(touchPoint), selectedPoint).minus(offset));
                                if(justStarted && listener != null) {
                                    listener.onPolygonMoveEnd(o);
                                }
                            }
                        }
                    } else if(hitResult.first instanceof RectangleOverlay) {
                        final RectangleOverlay o = (RectangleOverlay) hitResult.first;
                        final int cornerIndex = (int) hitResult.second[0];
                        final boolean clickedPoint = (boolean) hitResult.second[1];
                        final Point offsetPoint = (Point) hitResult.second[3];

                        //0.SW,1.NE,2.NW,3.SE
                        final List<LatLng> corners = new ArrayList<>();
                        corners.add(o.bounds.southWest); //0.SW
                        corners.add(o.bounds.northEast); //1.NE
                        corners.add(new LatLng(o.bounds.northEast.latitude, o.bounds.southWest.longitude)); //2.NW
                        corners.add(new LatLng(o.bounds.southWest.latitude, o.bounds.northEast.longitude)); //3.SE

                        // Resizing changes only the two edges that meet at the dragged corner, and
                        // each is clamped against the opposite edge so the box cannot turn inside
                        // out. Example: with NE latitude 10, dragging SW to latitude 12 gives
                        // min(12, 10) = 10, a zero-height box rather than a flipped one.
                        if(o.animated && clickedPoint) {
                            corners.set(cornerIndex, toLatLng(touchPoint));
                            double newA = o.bounds.northEast.latitude;
                            double newB = o.bounds.southWest.latitude;
                            double newC = o.bounds.northEast.longitude;
                            double newD = o.bounds.southWest.longitude;
                            if(cornerIndex == 0) {
                                newB = Math.min(corners.get(0).latitude, o.bounds.northEast.latitude);
                                newD = Math.min(corners.get(0).longitude, o.bounds.northEast.longitude);
                            } else if(cornerIndex == 1) {
                                newA = Math.max(corners.get(1).latitude, o.bounds.southWest.latitude);
                                newC = Math.max(corners.get(1).longitude, o.bounds.southWest.longitude);
                            } else if(cornerIndex == 2) {
                                newA = Math.max(corners.get(2).latitude, o.bounds.southWest.latitude);
                                newD = Math.min(corners.get(2).longitude, o.bounds.northEast.longitude);
                            } else if(cornerIndex == 3) {
                                newB = Math.min(corners.get(3).latitude, o.bounds.northEast.latitude);
                                newC = Math.max(corners.get(3).longitude, o.bounds.southWest.longitude);
                            }
                            // newB and newD form the south-west corner and newA and newC the
                            // north-east one.
                            o.setBounds(new BoundingBox(new LatLng(newB, newD), new LatLng(newA, newC)));
                            if(justStarted && listener != null) {
                                listener.onRectangleDragEnd(o);
                            }
                        } else if(o.clickable){
                            // The move is computed in screen space. Each new corner is the touch
                            // point minus the grab offset from touch-down, minus that corner's
                            // screen offset from the grabbed corner, and is then projected back,
                            // so the rectangle keeps its on-screen size at the current zoom.
                            Point selectedPoint = toScreenPoint(corners.get(cornerIndex));
                            Point swp = toScreenPoint(o.bounds.southWest);
                            Point nep = toScreenPoint(o.bounds.northEast);
                            //Move the rectangle..
                            o.setBounds(new BoundingBox(
                                    toLatLng(touchPoint.minus(offsetPoint).minus(Point.difference(selectedPoint, swp))),
                                    toLatLng(touchPoint.minus(offsetPoint).minus(Point.difference(selectedPoint, nep)))
                            ));
                            if(justStarted && listener != null) {
                                listener.onRectangleMoveEnd(o);
                            }
                        }
                    }
                    return true;
                }
            }

            break;
        }
        return false;
    }

    /**
     * Compares the current camera with the one seen last time. If getCameraPosition returns null,
     * no callback fires and cameraState becomes null, so the next call reports every flag false.
     * Tilt, bearing and zoom use exact inequality, so any tiny change counts.
     */
    public void notifyCameraChanged(CameraMoveReason reason) {
        final CameraState active = getCameraPosition();
        if(listener != null && active != null) {
            boolean target = cameraState != null && !active.target.equals(cameraState.target);
            boolean tilt = cameraState != null && active.tilt != cameraState.tilt;
            boolean bearing = cameraState != null && active.bearing != cameraState.bearing;
            boolean zoom = cameraState != null && active.zoom != cameraState.zoom;
            listener.onCameraMoved(reason, active, target, tilt, bearing, zoom);
        }
        cameraState = active;
    }

    /**
     * Last camera seen by notifyCameraChanged; null until the first call and updated even when no
     * listener is set.
     */
    public CameraState cameraState;
    public abstract CameraState getCameraPosition();

    /**
     * The feature found at the last touch-down, paired with an Object array whose layout differs
     * by feature type and is read by fixed index in onTouch. Only ACTION_DOWN replaces it.
     */
    public Pair<BaseOverlay, Object[]> hitResult = null;

    /**
     * Walks consecutive point pairs and returns at the first segment within accuracy, not the
     * closest one overall, giving the index of the nearer endpoint; ties go to the later one.
     * Example: for A, B, C with a click near B–C but closer to C, it returns 2. Pairs with a null
     * LatLng are skipped, and fewer than two points gives -1.
     */
    public final int findNearestGeoPointSegment(List<GeoPoint> points, LatLng clickPoint, double accuracy) {
        for(int i = 0; i < points.size()-1; i++) {
            final LatLng a = points.get(i).latLng;
            final LatLng b = points.get(i+1).latLng;
            if(a == null || b == null) continue;
            final double distance = MsaUtils.distanceToSegment(clickPoint, a,b);
            if(distance <= accuracy) {
                //If we're clicking a vertex...
                final double distanceToA = MsaUtils.distanceBetween(clickPoint, a);
                final double distanceToB = MsaUtils.distanceBetween(clickPoint, b);
                if(distanceToA < distanceToB) {
                    return i;
                } else {
                    return i+1;
                }
            }
        }
        return -1;
    }

    /**
     * Same search as findNearestGeoPointSegment, for plain LatLng lists such as polygon vertices
     * and rectangle corners.
     */
    public final int findNearestLatLngSegment(List<LatLng> points, LatLng clickPoint, double accuracy) {
        for(int i = 0; i < points.size()-1; i++) {
            final LatLng a = (points.get(i));
            final LatLng b = (points.get(i+1));
            if(a == null || b == null) continue;
            final double distance = MsaUtils.distanceToSegment(clickPoint, a,b);
            if(distance <= accuracy) {
                //If we're clicking a vertex...
                final double distanceToA = MsaUtils.distanceBetween(clickPoint, a);
                final double distanceToB = MsaUtils.distanceBetween(clickPoint, b);
                if(distanceToA < distanceToB) {
                    return i;
                } else {
                    return i+1;
                }
            }
        }
        return -1;
    }

    /**
     * Synchronized with the add and remove methods, since it sorts the same lists they change.
     * Markers are tested first and win at once, whatever the shapes' z-order. Each other shape
     * type adds candidates, and the comparator's first pick is returned.
     */
    public final synchronized Pair<BaseOverlay, Object[]> findFeatureAt(LatLng clickPoint, boolean requireClickable) {

        Point clickP = toScreenPoint(clickPoint);
        // A 25 dp touch radius is turned into a ground distance by projecting points half of it
        // above and below the click, so the tolerance follows zoom; zooming out makes the same
        // finger width cover more ground.
        final double desiredAccuracy = MsaUtils.dpToPx(appContext, 25);
        final Point dragUp = new Point(clickP.x, clickP.y-desiredAccuracy/2);
        final Point dragDown = new Point(clickP.x, clickP.y+desiredAccuracy/2);
        //Map the screen distance with desiredAccuracy to a latlng distance so we can support touch.
        final double dragDistance = MsaUtils.distanceBetween(toLatLng(dragUp), toLatLng(dragDown));

        //Sort the Features..
        Collections.sort(markers, ZIndexDescComparator.INSTANCE);
        // After sorting with ZIndexDescComparator, the first visible marker within the ground
        // tolerance is returned without looking at any shape.
        for(MarkerOverlay o : markers) {
            if(!o.visible || (requireClickable && !o.clickable)) continue;
            final LatLng point = o.pixelToLatLng(this);
            // pixelToLatLng may give null, and then the stored position is used for the distance
            // test.
            LatLng pointToUse = point != null ? point : o.position;
            final double compare = MsaUtils.distanceBetween(clickPoint, pointToUse);
            if(compare <= dragDistance) {
                return new Pair<>(o, new Object[]{o.position});
            }
        }
        List<Pair<BaseOverlay, Object[]>> results = new ArrayList<>();
        Collections.sort(multiPolylines, GroupZIndexComparator.INSTANCE);
        Collections.sort(polylines, PolylineZIndexComparator.INSTANCE);
        Collections.sort(polygons, PolygonZIndexComparator.INSTANCE);
        Collections.sort(rectangles, ShapeZIndexComparator.INSTANCE);
        for(MultiPolylineOverlay o : multiPolylines) {
            // When clickable is required, a line that is neither clickable nor geodesic is
            // skipped; one that is only geodesic passes here but is kept below only for a vertex
            // hit.
            if(!o.visible || (requireClickable && !o.clickable && !o.geodesic)) continue;
            for(int i = 0; i < o.paths.size(); i++) {
                final ArrayList<GeoPoint> points = o.paths.get(i);
                final int pointIndex = findNearestGeoPointSegment(points, clickPoint, dragDistance);
                if(pointIndex != -1) {
                    // Touching within the tolerance of the returned vertex itself counts as a
                    // vertex hit; otherwise the hit is on the segment body.
                    boolean clickedPointAndNotSegment = MsaUtils.distanceBetween(points.get(pointIndex).latLng, clickPoint) < dragDistance;
                    if(!requireClickable || o.clickable || (clickedPointAndNotSegment && o.geodesic)) {
                        results.add(new Pair<>(o, new Object[]{i, pointIndex, clickedPointAndNotSegment, LatLng.difference(toLatLng(clickP), points.get(pointIndex).latLng), Point.difference(clickP, toScreenPoint(points.get(pointIndex).latLng)), o.paths.get(i).get(pointIndex).latLng}));
                        // This break leaves only the path loop, so each multi-polyline adds at
                        // most one candidate and later ones are still tested.
                        break;
                    }
                }
            }
        }
        for(PolylineOverlay o : polylines) {
            if(!o.visible || (requireClickable && !o.clickable && !o.geodesic)) continue;
            final int pointIndex = findNearestGeoPointSegment(o.points,clickPoint,dragDistance);
            if(pointIndex != -1) {
                boolean clickedPointAndNotSegment = MsaUtils.distanceBetween(o.points.get(pointIndex).latLng, clickPoint) < dragDistance;
                if(!requireClickable || o.clickable || (clickedPointAndNotSegment && o.geodesic)) {
                    results.add(new Pair<>(o, new Object[]{pointIndex, clickedPointAndNotSegment, LatLng.difference(toLatLng(clickP), o.points.get(pointIndex).latLng), Point.difference(clickP, toScreenPoint(o.points.get(pointIndex).latLng)), o.points.get(pointIndex).latLng}));
                    // This break ends the whole polyline loop, so at most one polyline becomes a
                    // candidate.
                    break;
                }
            }
        }
        for(PolygonOverlay o : polygons) {
            // Polygons whose id starts with this prefix are never hit-tested. search by id
            // requires ids to be non-null, which assignId guarantees for added features.
            if(o.id.startsWith("ground-overlay-bounds") || !o.visible || (requireClickable && !o.clickable && !o.closed)) continue;
            int pointIndex = findNearestLatLngSegment(o.vertices,clickPoint,dragDistance);
            if(pointIndex != -1) {
                boolean clickedPointAndNotSegment = MsaUtils.distanceBetween(o.vertices.get(pointIndex), clickPoint) < dragDistance;
                if(!requireClickable || o.clickable || (clickedPointAndNotSegment && o.closed)) {
                    results.add(new Pair<>(o, new Object[]{pointIndex, clickedPointAndNotSegment, LatLng.difference(toLatLng(clickP), o.vertices.get(pointIndex)), Point.difference(clickP, toScreenPoint(o.vertices.get(pointIndex))), o.vertices.get(pointIndex)}));
                    break;
                }
            }
            //Inside the outline and outside every hole.
            boolean matchesAllHoles = false;
            // Interior hit: the click must lie inside the outer vertices and outside every hole; a
            // polygon without holes matches whenever the outline contains the point.
            if(o.containsPoint(o.vertices, clickPoint)) {
                matchesAllHoles = true;
                for(ArrayList<LatLng> hole : o.holes) {
                    if(o.containsPoint(hole, clickPoint)) {
                        matchesAllHoles = false;
                        break;
                    }
                }
            }
            if(matchesAllHoles && (!requireClickable || o.clickable)) {
                // An interior hit is anchored at vertex 0 with the on-vertex flag false, so
                // onTouch treats it as a whole-polygon move.
                results.add(new Pair<>(o, new Object[]{0, false, LatLng.difference(toLatLng(clickP), o.vertices.get(0)), Point.difference(clickP, toScreenPoint(o.vertices.get(0))), o.vertices.get(0)}));
                break;
            }
        }
        for(RectangleOverlay o : rectangles) {
            if(!o.visible || (requireClickable && !o.clickable && !o.animated)) continue;
            //0.SW,1.NE,2.NW,3.SE
            final List<LatLng> points = new ArrayList<>();
            points.add(o.bounds.southWest); //0.SW
            points.add(o.bounds.northEast); //1.NE
            points.add(new LatLng(o.bounds.northEast.latitude, o.bounds.southWest.longitude)); //2.NW
            points.add(new LatLng(o.bounds.southWest.latitude, o.bounds.northEast.longitude)); //3.SE
            // The search walks consecutive list entries, so the segments tested are SW–NE, NE–NW
            // and NW–SE in that corner order.
            int pointIndex = findNearestLatLngSegment(points, clickPoint, dragDistance);
            if(pointIndex != -1) {
                boolean clickedPointAndNotSegment = MsaUtils.distanceBetween(points.get(pointIndex), clickPoint) < dragDistance;
                if (!requireClickable || o.clickable || (clickedPointAndNotSegment && o.animated)) {
                    results.add(new Pair<>(o, new Object[]{pointIndex, clickedPointAndNotSegment, LatLng.difference(toLatLng(clickP), points.get(pointIndex)), Point.difference(clickP, toScreenPoint(points.get(pointIndex))), o.bounds}));
                    break;
                }
            }
            // A click inside the bounds with no corner hit is anchored at the south-west corner
            // with the flag false, giving a whole-rectangle move.
            if(o.bounds.contains(clickPoint) && (!requireClickable || o.clickable)) {
                results.add(new Pair<>(o, new Object[]{0, false, LatLng.difference(toLatLng(clickP), points.get(0)), Point.difference(clickP, toScreenPoint(points.get(0))), o.bounds}));
                break;
            }
        }

        if(!results.isEmpty()) {
            // Candidates from different shape types are ordered by PairZIndexComparator and only
            // the first is returned; with none, the result is null.
            Collections.sort(results, PairZIndexComparator.INSTANCE);
            return results.get(0);
        }
        return null;
    }

    /**
     * Turns off dragging on every registered marker.
     */
    public void deselectMarkers() {
        for(MarkerOverlay overlay : markers) {
            overlay.setDraggable(false);
        }
    }

    /**
     * Width is 24 dp times scale, and height keeps the bitmap's aspect ratio. Example: at density
     * 2 with scale 1.5 the width is 72 px, and a 100×50 source gives height 36. A null bitmap
     * returns null; a null scale means 1.
     */
    public final Bitmap createScaledIcon(Context context, Bitmap b, Double scale, Integer colorFilter) {
        if(b == null) {
            return null;
        }
        final double defaultIconSize = 24 * context.getResources().getDisplayMetrics().density;
        final double iconSize = defaultIconSize * ((scale == null) ? 1 : scale);
        final int scaleWidth = (int) iconSize;
        final double aspectRatio = ((float) b.getWidth() / (float) b.getHeight());
        final int scaleHeight = (int ) (iconSize / aspectRatio);
        Bitmap result = Bitmap.createScaledBitmap(b, scaleWidth, scaleHeight, true);
        if(colorFilter != null) {
            int alpha = Color.alpha(colorFilter);
            result = MsaUtils.tintBitmap(result, colorFilter);
            // The tinted bitmap is copied as mutable ARGB_8888 so a Canvas can draw on it.
            result = result.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            // Draws a color with only the filter's alpha and zero RGB in DST_IN mode, which
            // multiplies every pixel's alpha by it; an alpha of 0x80 roughly halves the icon's
            // opacity.
            canvas.drawColor((alpha & 0xFF) << 24, PorterDuff.Mode.DST_IN);

        }
        return result;
    }

    /**
     * A set icon is returned directly. A resolvable name is served from BitmapCache when present,
     * otherwise loaded by BitmapLoadRunnable on a new thread. Anything else gets the default icon.
     * marker.rotation and marker.sortOrder are passed as the scale and tint. The callback may run
     * on the caller's thread or on the loader thread.
     */
    public void loadMarkerIcon(Context context, MarkerOverlay marker, KmlWriter.BitmapCallback callback) {
        if (marker.icon != null) {
            callback.onBitmapReady(marker.icon);
        } else if(marker.iconName != null) {
            final String originalName = marker.iconName;
            final String url = resolveImageUrl(originalName);
            if(url != null) {
                Bitmap b = BitmapCache.instance.get(url);
                if(b != null) {
                    callback.onBitmapReady(createScaledIcon(context, b, marker.rotation, marker.sortOrder));
                } else {
                    final Runnable r = new BitmapLoadRunnable(this, context, originalName, url, callback, marker);
                    new Thread(r).start();
                }
            } else {
                final Bitmap defaultIcon = MsaUtils.defaultMarkerIcon(context, marker.rotation, marker.sortOrder);
                callback.onBitmapReady(defaultIcon);
            }
        } else {
            final Bitmap defaultIcon = MsaUtils.defaultMarkerIcon(context, marker.rotation, marker.sortOrder);
            callback.onBitmapReady(defaultIcon);
        }
    }

    public String resolveImageUrl(String originalName) {
        String url = null;
        if(originalName.startsWith("assets://")) {
            url = originalName;
        } else if(tileProvider != null && tileProvider.isZip()) {
            url = tileProvider.getPath() + "#" + originalName;
        } else if(originalName.startsWith("http")) {
            url = originalName;
        }
        return url;
    }

    /**
     * getResponseCode sends the request. Only 301, 302 and 303 trigger a second connection to the
     * Location header, and only one extra hop is taken. The second connection is returned without
     * its status being checked.
     */
    public final HttpURLConnection openFollowingRedirects(String url) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
        final int responseCode = connection.getResponseCode();
        final boolean redirect = (responseCode != HttpURLConnection.HTTP_OK) &&
                (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER);

        if(redirect) {
            String newUrl = connection.getHeaderField("Location");
            connection = (HttpURLConnection) new URL(newUrl).openConnection();
        }
        return connection;
    }

    /**
     * Entries are scanned in stream order and matched by exact, case-sensitive name. The returned
     * ZipInputStream is positioned at that entry's data, so reading it yields only that entry, and
     * the caller must close it. No match throws EOFException.
     */
    public final InputStream openZipEntry(InputStream zipStream, String icon) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(zipStream);
        ZipEntry entry = zipInputStream.getNextEntry();
        while(entry != null) {
            final String entryName = entry.getName();
            if(entryName.equals(icon)) {
                return zipInputStream;
            }
            entry = zipInputStream.getNextEntry();
        }
        throw new EOFException("Cannot find " + icon);
    }

    /**
     * The same source is opened twice because each stream can be read only once. Any failure is
     * logged and leaves the affected slots null, so callers must check both array elements. For a
     * zip source, the whole url string is matched against entry names.
     */
    public InputStream[] openImageStreams(Context context, String url) {
        InputStream imageStream = null;
        InputStream measureStream = null;
        if(url.startsWith("http")) {
            try {
                imageStream = openFollowingRedirects(url).getInputStream();
                measureStream = openFollowingRedirects(url).getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(url.startsWith("assets://")) {
            try {
                String assetName = url.replace("assets://", "");
                imageStream = context.getAssets().open(assetName);
                measureStream = context.getAssets().open(assetName);
            } catch (FileNotFoundException e) {
                Log.w(this.getClass().getName(), "Unable to load asset: " + url);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if(tileProvider != null && tileProvider.isZip()) {
                try {
                    imageStream = openZipEntry(tileProvider.openStream(context), url);
                    measureStream = openZipEntry(tileProvider.openStream(context), url);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new InputStream[]{imageStream, measureStream};
    }

    /**
     * Rejects null or blank ids. Uniqueness is not checked, so duplicates are accepted and the
     * find methods return the first match in current list order.
     */
    public final void assignId(String id, BaseOverlay overlay) {
        if(id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("Tried to add feature with empty or null id.");
        }
        overlay.id = id;
    }

    //Add a new overlay.
    public synchronized void addPolyline(String id, PolylineOverlay polyline, Runnable onFinished) {
        // The map back-reference and id are set before the list add, so an invalid id throws
        // before the feature can be found or hit-tested. Drawing is then delegated with the
        // monitor still held.
        polyline.map = this;
        assignId(id, polyline);
        polylines.add(polyline);
        drawPolyline(polyline, onFinished);
    }

    public synchronized void addPolygon(String id, PolygonOverlay polygon, Runnable onFinished) {
        polygon.map = this;
        assignId(id, polygon);
        polygons.add(polygon);
        drawPolygon(polygon, onFinished);
    }

    public synchronized void addMarker(String id, MarkerOverlay marker, Runnable onFinished) {
        marker.map = this;
        assignId(id, marker);
        markers.add(marker);
        drawMarker(marker, onFinished);
    }

    public synchronized void addMultiPolyline(String id, MultiPolylineOverlay multiPolyline, Runnable onFinished) {
        multiPolyline.map = this;
        assignId(id, multiPolyline);
        multiPolylines.add(multiPolyline);
        // This cast throws ClassCastException unless the controller is a GoogleMapAdapter. The
        // feature is in the list even if drawing never happens.
        GoogleMapAdapter adapter = (GoogleMapAdapter) this;
        com.google.android.gms.maps.model.PolylineOptions options = GoogleMapAdapter.toCircleOptions(multiPolyline);
        PolylineTask task = new PolylineTask(adapter, multiPolyline, options, onFinished);
        //Drawing happens on the map view's thread.
        View view = adapter.mapFragment.getView();
        // With no fragment view, the task is never posted: the polyline stays registered but
        // undrawn, and onFinished is not run.
        if(view != null) {
            view.post(task);
        }
    }

    public abstract void drawPolygon(PolygonOverlay polygon, Runnable onFinished);

    /**
     * Linear scan returning the first polygon whose id equals the argument, or null; the other
     * find methods work the same over their own lists.
     */
    public PolygonOverlay findPolygon(String id) {
        PolygonOverlay result = null;
        for(PolygonOverlay search : polygons) {
            if(search.id.equals(id)) {
                result = search;
                break;
            }
        }
        return result;
    }

    public PolylineOverlay findPolyline(String id) {
        PolylineOverlay result = null;
        for(PolylineOverlay search : polylines) {
            if(search.id.equals(id)) {
                result = search;
                break;
            }
        }
        return result;
    }

    public MultiPolylineOverlay findMultiPolyline(String id) {
        MultiPolylineOverlay result = null;
        for(MultiPolylineOverlay search : multiPolylines) {
            if(search.id.equals(id)) {
                result = search;
                break;
            }
        }
        return result;
    }

    public MarkerOverlay findMarker(String id) {
        MarkerOverlay result = null;
        for(MarkerOverlay search : markers) {
            if(search.id.equals(id)) {
                result = search;
                break;
            }
        }
        return result;
    }

    public RectangleOverlay findRectangle(String id) {
        RectangleOverlay result = null;
        for(RectangleOverlay search : rectangles) {
            if(search.id.equals(id)) {
                result = search;
                break;
            }
        }
        return result;
    }

    public synchronized void removeMarker(MarkerOverlay marker) {
        // The handle must be a Google Maps Marker or the cast throws; a null handle just skips
        // removal from the map before the list entry is dropped.
        com.google.android.gms.maps.model.Marker handle = (com.google.android.gms.maps.model.Marker) marker.handle;
        if(handle != null) {
            handle.remove();
        }
        markers.remove(marker);
    }

    public synchronized void removePolygon(PolygonOverlay polygon) {
        // Same pattern as removeMarker, for a Google Maps Polygon handle.
        com.google.android.gms.maps.model.Polygon handle = (com.google.android.gms.maps.model.Polygon) polygon.handle;
        if(handle != null) {
            handle.remove();
        }
        polygons.remove(polygon);
    }

    /**
     * Camera and redraw operations left to the concrete map implementation.
     */
    public abstract void moveTo(MarkerData feature, Runnable onAnimationFinished);
    public abstract void animateTo(MarkerData feature, long durationInMillis, Runnable onAnimationFinished);
    public abstract void redrawFeature(MarkerData feature);
    public abstract BoundingBox getVisibleBounds();
    public abstract void setCameraZoom(int z);

    public void setPadding(int left, int top, int right, int bottom) {
        // Works only when this is a GoogleMapAdapter; a null map makes the call do nothing.
        com.google.android.gms.maps.GoogleMap map = ((GoogleMapAdapter) this).map;
        if(map != null) {
            map.setPadding(left, top, right, bottom);
        }
    }

    public abstract void drawRectangle(RectangleOverlay overlay, SizeLimit sizeLimit, Runnable onFinished);
    public abstract void addCustomShape(TweenState shape);

    public void addOverlay(String name, CircleShape overlay) {
        // Locks the same monitor as the synchronized add methods. Unlike them, it sets no map
        // back-reference and draws with a null onFinished.
        synchronized (this) {
            assignId(name, overlay);
            overlays.add(overlay);
            drawTileOverlay(overlay, null);
        }
    }

}
