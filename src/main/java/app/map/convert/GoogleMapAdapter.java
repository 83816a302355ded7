/*
 * Bridges the app's map abstraction to the Google Maps Android library. It finds or creates a
 * SupportMapFragment, waits for the GoogleMap in onMapReady, and then turns the app's coordinate,
 * bounds and overlay objects into library options. Camera move start callbacks record a reason
 * that later move and idle callbacks pass to notifyCameraChanged. The circle, polygon and polyline
 * methods build options at once and post a task to the fragment's view, handing the caller's
 * callback to that task; drawRectangle may instead load its image through BitmapCache. The static
 * helpers convert points, lists and bounds, passing null through and rejecting NaN corners.
 */
package app.map.convert;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.map.overlay2.FeatureTouchController;
import app.map.overlay2.bitmap.BitmapCache;
import app.map.overlay2.bitmap.SizeLimit;
import app.kml.icon.CameraState;
import app.kml.icon.CircleShape;
import app.kml.icon.MarkerData;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.icon.RectangleOverlay;
import app.kml.icon.TweenState;
import app.predraw.PreDrawRunner;
import app.map.overlay2.provider.convert.info.OverlayManager;
import app.enums.EnumLookups;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.Point;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapts the app's coordinate, bounds and overlay types to the Google Maps types and registers
 * itself as the map's callback. map is null until onMapReady() receives it. Until then every method
 * that dereferences map throws NullPointerException, except getCameraPosition, which returns null.
 */
public class GoogleMapAdapter extends FeatureTouchController implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Google map.
     */
    public GoogleMap map;
    /**
     * Found in, or added to, the container given by mapResId. Drawing tasks are posted to its
     * view, and its layout inflater feeds the OverlayManager.
     */
    public SupportMapFragment mapFragment;
    /**
     * Created in onMapReady and set as the map's info window adapter; it stays null before then.
     */
    public OverlayManager overlayManager;
    /**
     * Reason for the most recent camera move start, read by onCameraMove and onCameraIdle. Before
     * the first start callback it is DEVELOPER_ANIMATION.
     */
    public CameraMoveReason listener2 = CameraMoveReason.DEVELOPER_ANIMATION;

    /**
     * Constructor.
     *
     * @param activity Activity
     * @param fragmentManager FragmentManager
     * @param listener FeatureEditListener
     * @param mapResId int
     */
    public GoogleMapAdapter(Activity activity, FragmentManager fragmentManager, FeatureEditListener listener, int mapResId) {
        super( activity, listener );
        // Reuses a SupportMapFragment already held in the mapResId container; a new one is added
        // only when none is found.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById( mapResId );
        if ( mapFragment == null ) {
            mapFragment = new SupportMapFragment() ;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add( mapResId, mapFragment );
            // commit() is asynchronous, so the fragment is attached later. getMapAsync can still
            // be requested now, and onMapReady arrives once the map exists.
            transaction.commit();
        }
        mapFragment.getMapAsync( this );

    }

    @Override
    public Point toScreenPoint(com.at.msa.utils.LatLng pos) {
        // Needs onMapReady to have run. The projection reflects the camera at the moment of the
        // call, so the result no longer matches once the camera moves.
        Projection projection = map.getProjection();

        LatLng googleLatLng = GoogleMapAdapter.toGoogleLatLng( pos );
        // A null pos converts to null and fails here with a NullPointerException carrying this
        // message, rather than inside the projection.
        Objects.requireNonNull(googleLatLng, "null reference");

        android.graphics.Point point;
        point = projection.toScreenLocation( googleLatLng );
        return new Point(point.x, point.y);
    }

    @Override
    public com.at.msa.utils.LatLng toLatLng(Point point) {
        Projection projection = map.getProjection();
        // Casting truncates toward zero, so a screen point of (10.9, -0.5) becomes pixel (10, 0).
        android.graphics.Point point1 = new android.graphics.Point( (int) point.x, (int) point.y );

        LatLng googleLatLng;
        googleLatLng = projection.fromScreenLocation( point1 );

        return GoogleMapAdapter.fromGoogleLatLng(googleLatLng);
    }

    @Override
    public void redrawFeature(final MarkerData markerData) {
        // toCameraUpdate returns null when markerData is null or has neither valid bounds nor a
        // position, and then the camera is left alone. moveCamera jumps to the new view without
        // animation.
        CameraUpdate camUpdate = GoogleMapAdapter.toCameraUpdate( markerData );
        if ( camUpdate != null ) {
            map.moveCamera( camUpdate );
        }
    }

    @Override
    public void setCameraZoom(int mode) {
        GoogleMap googleMap = map;
        // Buildings are turned off only for mode 1; every other mode, including out-of-range ones,
        // enables them.
        final boolean enabled = mode != 1;
        googleMap.setBuildingsEnabled( enabled );

        // Translate the mode into a map type
        switch ( EnumLookups.toIndex( mode )) {
            // Each index picks a library map type constant (0 none, 1 normal, 2 satellite, 3
            // terrain, 4 hybrid), so index 2 gives terrain and index 3 gives satellite. An index
            // outside 0..4 leaves the current type unchanged.
            case 0:
                map.setMapType( 0 );
                break;
            case 1:
                map.setMapType( 1 );
                break;
            case 2:
                map.setMapType( 3 );
                break;
            case 3:
                map.setMapType( 2 );
                break;
            case 4:
                map.setMapType( 4 );
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The field is set first because every later step, and every other method, reads map
        // rather than the parameter.
        map = googleMap;
        UiSettings uiSettings = googleMap.getUiSettings();
        // Hides the compass, my-location button, map toolbar and indoor level picker. Each call
        // reads the settings from the same map.
        uiSettings.setCompassEnabled( false );
        uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled( false );
        uiSettings = map.getUiSettings();
        uiSettings.setMapToolbarEnabled( false );
        uiSettings = map.getUiSettings();
        uiSettings.setIndoorLevelPickerEnabled( false );

        // The adapter itself receives move start, move, cancel, idle and loaded events. The
        // library reports a move start before its move and idle events, so listener2 is set before
        // they are forwarded.
        map.setOnCameraMoveStartedListener( this );
        map.setOnCameraMoveListener( this );
        map.setOnCameraMoveCanceledListener( this );

        map.setOnCameraIdleListener( this );
        map.setOnMapLoadedCallback( this );

        // Built here, after map is set, and installed as the map's info window adapter.
        overlayManager = new OverlayManager( mapFragment.getLayoutInflater(), GoogleMapAdapter.this );
        map.setInfoWindowAdapter( this.overlayManager );
        View mapView = mapFragment.getView();
        // The first camera task waits for the view's next pre-draw pass, which comes after layout
        // has given the view a size, and requestLayout schedules such a pass. Without a view the
        // task runs at once.
        final CameraChangeTask moveCam =  new CameraChangeTask(this);
        if (mapView != null) {
            mapView.getViewTreeObserver().addOnPreDrawListener( new PreDrawRunner( mapView, moveCam ));
            mapView.requestLayout();
        } else {
            moveCam.run();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // REASON_GESTURE and REASON_API_ANIMATION come from the listener interface. Any other
        // code, such as the developer animation reason, maps to DEVELOPER_ANIMATION.
        if ( reason == REASON_GESTURE ) {
            listener2 = CameraMoveReason.USER_GESTURE;
        } else if ( reason == REASON_API_ANIMATION ) {
            listener2 = CameraMoveReason.API_ANIMATION;
        } else {
            listener2 = CameraMoveReason.DEVELOPER_ANIMATION;
        }
    }

    @Override
    public void onCameraMove() {
        // Each move frame forwards the reason recorded at the last move start.
        notifyCameraChanged( listener2 );
    }

    /**
     * Cancellation is ignored; listener2 keeps its reason until the next move start.
     */
    @Override
    public void onCameraMoveCanceled() {
    }

    @Override
    public void onCameraIdle() {
        // Reports the end of the move with the same reason, so listeners see one reason per move,
        // from start to idle.
        notifyCameraChanged( listener2 );
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public CameraState getCameraPosition() {
        GoogleMap googleMap = map;
        if ( googleMap == null ) {
            return null;
        }
        final CameraState result = new CameraState();
        // The target goes through fromGoogleLatLng, so a null library target would give a null
        // target here.
        result.target = fromGoogleLatLng( googleMap.getCameraPosition().target );
        result.bearing = map.getCameraPosition().bearing;
        result.tilt = map.getCameraPosition().tilt;
        result.zoom = map.getCameraPosition().zoom;
        // Each field reads map.getCameraPosition() again rather than reusing one snapshot.
        return result;
    }

    @Override
    public void addCustomShape(TweenState shape) {
        // A tile overlay carries the shape: running sets visibility, frame is used as the z-index,
        // and TileAdapter serves the tiles.
        TileOverlayOptions tileOptions = new TileOverlayOptions();
        tileOptions.visible( shape.running );
        tileOptions.zIndex( shape.frame );
        TileAdapter adaptor = new TileAdapter( shape );
        tileOptions.tileProvider( adaptor );

        // scale acts as opacity. A scale of 0.25 gives transparency 0.75, and a scale of 1 gives
        // 0, which is opaque. The library rejects transparency outside 0..1 with
        // IllegalArgumentException, so scale must lie in 0..1.
        float opacity = 1.0f - shape.scale;
        tileOptions.transparency( opacity );

        TileOverlay tileOverlay = null;
        GoogleMap googleMap = map;
        tileOverlay = googleMap.addTileOverlay( tileOptions );

        // The returned overlay is kept in shape.tag, the only reference to it that this adapter
        // stores.
        shape.tag = tileOverlay;
    }

    @Override
    public void drawTileOverlay(CircleShape overlay, Runnable callback) {
        // Only non-null optional fields are copied; a null center, radius, width or color leaves
        // the library default.
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.visible( overlay.visible );
        circleOptions.zIndex( overlay.zIndex );

        LatLng googleLatLng = GoogleMapAdapter.toGoogleLatLng( overlay.center );
        if (googleLatLng != null) {
            circleOptions.center( googleLatLng );
        }
        Double radius = overlay.radius;
        if (radius != null) {
            // Library circle radii are in meters.
            circleOptions.radius( radius );
        }
        Double strokeWidth = overlay.strokeWidth;
        if (strokeWidth != null) {
            // The double width is narrowed to float for the library.
            circleOptions.strokeWidth( (float) strokeWidth.doubleValue() );
        }
        Integer strokeColor = overlay.strokeColor;
        if (strokeColor != null) {
            circleOptions.fillColor( strokeColor );
        }
        Integer fillColor = overlay.fillColor;
        if (fillColor != null) {
            circleOptions.strokeColor( fillColor );
        }

        // CircleTask adds the circle later from the view's message queue, not during this call.
        // When the fragment has no view, the task is never posted and this method does not run
        // callback.
        CircleTask drawCircle = new CircleTask(this, circleOptions, overlay, callback);
        View view = mapFragment.getView();
        if (view != null) {
            view.post( drawCircle );
        }
    }

    @Override
    public void drawRectangle(RectangleOverlay rectangle, SizeLimit resLimit, Runnable callback) {
        // drawn records that the callback has been handed to a posted task or to the bitmap
        // loader. If it stays false, the callback runs before this method returns.
        boolean drawn = false;
        GroundOverlayOptions gOptions = new GroundOverlayOptions();
        gOptions.zIndex( rectangle.zIndex );
        gOptions.visible( rectangle.visible );

        BoundingBox box = rectangle.bounds;
        // Without bounds, the ground overlay options get no position.
        if ( box != null ) {
            final LatLngBounds latLngBounds = toGoogleLatLngBounds( box );
            gOptions.positionFromBounds( latLngBounds );
        }

        Float opacity = rectangle.opacity;
        if (opacity != null) {
            float floatValue = opacity.floatValue();
            // Ground overlay transparency must also lie within 0..1, or the library throws.
            gOptions.transparency( floatValue );
        }

        // The title serves as the image location, and resolveImageUrl turns it into the
        // BitmapCache key. A null result skips drawing.
        String url = rectangle.title;
        if ( url != null ) {
            String resolvedUrl = resolveImageUrl( url );
            if ( resolvedUrl != null ) {
                // A cached bitmap lets the overlay be added by a posted task without loading
                // anything.
                final Bitmap bitmap = BitmapCache.Callback.getBitmap( resolvedUrl );
                if ( bitmap != null ) {
                    BitmapDescriptor info = BitmapDescriptorFactory.fromBitmap( bitmap );
                    gOptions.image( info );

                    GroundOverlayTask mapImage = new GroundOverlayTask( this, gOptions, rectangle, callback );
                    View view = mapFragment.getView();
                    if ( view != null ) {
                        view.post( mapImage );
                    }
                } else {
                    // On a cache miss, the streams opened from the raw title go to
                    // BitmapCache.load together with the resolved key and resLimit. Only the first
                    // two array entries are passed on.
                    InputStream[] urls = openImageStreams( appContext, url );
                    BitmapCache.load( resolvedUrl, urls[0], urls[1], resLimit, new BitmapCache.Callback() {
                        @Override
                        public void onBitmapReady(final Bitmap finalMap) {
                            if ( finalMap != null ) {
                                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap( finalMap );
                                gOptions.image( descriptor );
                                GroundOverlay image = GoogleMapAdapter.this.map.addGroundOverlay( gOptions );
                                final String id = rectangle.id;
                                image.setTag( id );
                                rectangle.handle = image;
                            }
                            if ( callback != null ) {
                                callback.run();
                            }
                        }
                        @Override
                        public void onLoadFailed() {
                            if ( callback != null ) {
                                callback.run();
                            }
                        }
                        @Override
                        public void onLoadStarted() {}
                    });
                }
                // The callback is run by the posted task or by the loader
                drawn = true;
            }
        }
        // drawn is still false when the title is null or resolveImageUrl returned null. Nothing is
        // drawn, and the caller is released at once.
        if ( !drawn && callback != null ) {
            callback.run();
        }
    }

    @Override
    public void drawMarker(MarkerOverlay marker, Runnable callback) {
        // Only a non-null position, title, snippet and opacity are copied onto the options.
        MarkerOptions marker1 = new MarkerOptions();
        marker1.visible( marker.visible );
        marker1.flat( marker.flat );

        com.at.msa.utils.LatLng latLng = marker.position;
        if ( latLng != null ) {
            LatLng pos = toGoogleLatLng( latLng );
            if ( pos == null ) {
                throw new IllegalArgumentException( "latlng cannot be null - a position is required.");
            }
            marker1.position( pos );
        }
        String title = marker.title;
        if ( title != null ) {
            marker1.title( title );
        }
        String snippet = marker.snippet;
        if ( snippet != null ) {
            marker1.snippet( snippet );
        }
        Double opacity = marker.opacity;
        if ( opacity != null ) {
            marker1.rotation( opacity.floatValue() );
        }
        // Nothing is added to the map here. The options, marker and callback go to loadMarkerIcon
        // inside a BitmapLoadCallback.
        loadMarkerIcon( appContext, marker, new BitmapLoadCallback(this, marker, marker1, callback));
    }

    @Override
    public void drawPolygon(PolygonOverlay polygon, Runnable callback) {
        PolygonOptions polygon1 = new PolygonOptions();
        polygon1.zIndex( polygon.zIndex );
        polygon1.visible( polygon.visible );

        Integer strokeColor = polygon.strokeColor;
        if ( strokeColor != null ) {
            polygon1.fillColor( strokeColor );
        }
        Integer fillColor = polygon.fillColor;
        if ( fillColor != null ) {
            polygon1.strokeColor( fillColor );
        }
        Double opacity = polygon.opacity;
        if ( opacity != null ) {
            polygon1.strokeWidth( (float) opacity.doubleValue() );
        }
        // Outer vertices are converted in order, and null entries stay null in place.
        ArrayList<com.at.msa.utils.LatLng> vertices = polygon.vertices;
        if ( vertices != null ) {
            ArrayList<LatLng> list = GoogleMapAdapter.toGoogleLatLngList( vertices );
            for ( LatLng latLng : list ) {
                polygon1.add( latLng );
            }
        }
        ArrayList<ArrayList<com.at.msa.utils.LatLng>> holes = polygon.holes;
        if ( holes != null ) {
            for ( ArrayList<com.at.msa.utils.LatLng> points : holes ) {
                ArrayList<LatLng> list = GoogleMapAdapter.toGoogleLatLngList( points );
                // Each hole is copied into its own new list before addHole, so every hole is
                // passed as a separate ring.
                ArrayList<LatLng> forHole = new ArrayList<>();
                for ( LatLng latLng : list ) {
                    forHole.add( latLng );
                }
                polygon1.addHole( forHole );
            }
        }
        // As with circles, the polygon is added later by the posted task. With no fragment view,
        // nothing is posted and callback is not run.
        PolygonTask createPolygon = new PolygonTask( this, polygon1, polygon, callback );
        View view = mapFragment.getView();
        if ( view != null ) {
            view.post( createPolygon );
        }
    }

    @Override
    public void drawPolyline(PolylineOverlay polyline, Runnable callback) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.visible( polyline.visible );
        polylineOptions.zIndex( polyline.zIndex );

        Integer width = polyline.width;
        if ( width != null ) {
            polylineOptions.color( width );
        }
        // GeoPoints are unwrapped through their latLng field, and a null GeoPoint becomes a null
        // entry.
        ArrayList<GeoPoint> points = polyline.points;
        if ( points != null ) {
            polylineOptions.addAll( GoogleMapAdapter.toGoogleLatLngsFromGeoPoints( points ) );
        }
        Double opacity = polyline.opacity;
        if ( opacity != null ) {
            polylineOptions.width( opacity.floatValue() );
        }
        // The posted TileOverlayTask receives the polyline options and does the drawing. With no
        // view, nothing is posted.
        TileOverlayTask createPolyline = new TileOverlayTask( this, polylineOptions, polyline, callback );
        View view = mapFragment.getView();
        if ( view != null ) {
            view.post( createPolyline );
        }
    }

    @Override
    public void animateTo(MarkerData markerData, long duration, Runnable onFinish) {
        // A null update (no data, no valid bounds and no position) skips the animation and runs
        // onFinish at once.
        CameraUpdate update = GoogleMapAdapter.toCameraUpdate( markerData );
        if ( update != null ) {
            GoogleMap googleMap = map;
            // The cast keeps the low 32 bits of duration. The library requires a strictly positive
            // durationMs, so a duration of 0, or one that wraps to zero or below, makes
            // animateCamera throw IllegalArgumentException.
            int durationMs = (int) duration;
            // onFinish runs on completion and on cancellation, so the caller is released once
            // either way, for example when a user gesture interrupts the animation.
            GoogleMap.CancelableCallback finishCallback = new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }

                @Override
                public void onCancel() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }
            };
            googleMap.animateCamera( update, durationMs, finishCallback );
        } else if ( onFinish != null ) {
            onFinish.run();
        }
    }

    @Override
    public void moveTo(MarkerData markerData, Runnable onFinish) {
        CameraUpdate update = GoogleMapAdapter.toCameraUpdate( markerData );
        if ( update != null ) {
            GoogleMap googleMap = map;
            GoogleMap.CancelableCallback finishCallback = new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }

                @Override
                public void onCancel() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }
            };
            // Animates over the library's default duration, and onFinish runs on completion or on
            // cancellation.
            googleMap.animateCamera( update, finishCallback );
        } else if ( onFinish != null ) {
            onFinish.run();
        }
    }

    @Override
    public BoundingBox getVisibleBounds() {
        Projection projection = map.getProjection();

        VisibleRegion visibleRegion;
        visibleRegion = projection.getVisibleRegion();

        final LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        // Returns a box only when both corners exist and none of their four coordinates is NaN;
        // any other case gives null.
        if ( latLngBounds != null ) {
            LatLng latLng = latLngBounds.northeast;
            if ( latLng != null ) {
                double latitude = latLng.latitude;
                if ( !Double.isNaN(latitude) ) {
                    double longitude = latLngBounds.northeast.longitude;
                    if ( !Double.isNaN(longitude) ) {
                        LatLng latLng2 = latLngBounds.southwest;
                        if ( latLng2 != null ) {
                            double latitude2 = latLng2.latitude;
                            if ( !Double.isNaN(latitude2) ) {
                                double longitude2 = latLngBounds.southwest.longitude;
                                if ( !Double.isNaN(longitude2) ) {
                                    // BoundingBox takes the southwest corner first, then the
                                    // northeast corner.
                                    return new BoundingBox(GoogleMapAdapter.fromGoogleLatLng(latLngBounds.southwest), GoogleMapAdapter.fromGoogleLatLng(latLngBounds.northeast));
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public static PolylineOptions toCircleOptions(MultiPolylineOverlay overlay) {
        // Builds polyline options from the overlay's visibility, z-index, width and opacity
        // fields. No points are added here.
        PolylineOptions options = new PolylineOptions();
        options.visible( overlay.visible );
        options.zIndex( overlay.zIndex );

        final Integer width = overlay.width;
        if ( width != null ) {
            options.color( width.intValue() );
        }
        final Double opacity = overlay.opacity;
        if ( opacity != null ) {
            options.width( (float) opacity.doubleValue() );
        }
        return options;
    }

    public static ArrayList<LatLng> toGoogleLatLngsFromGeoPoints(ArrayList<GeoPoint> source) {
        ArrayList<LatLng> out = new ArrayList<>();
        // A null source throws NullPointerException. Null entries produce null entries, so
        // positions stay aligned with the input.
        for ( GeoPoint gp : source ) {
            out.add( gp == null ? null : new LatLng( gp.latLng.latitude, gp.latLng.longitude ) );
        }
        return out;
    }

    public static ArrayList<LatLng> toGoogleLatLngList(ArrayList<com.at.msa.utils.LatLng> source) {
        ArrayList<LatLng> out = new ArrayList<>();
        // Keeps the input's size and order, and a null element maps to null.
        for ( com.at.msa.utils.LatLng latLng : source ) {
            out.add( GoogleMapAdapter.toGoogleLatLng( latLng ) );
        }
        return out;
    }

    public static LatLng toGoogleLatLng(com.at.msa.utils.LatLng latLng) {
        // Null passes through as null. The library LatLng clamps latitude to -90..90 and wraps
        // longitude, so a longitude of 200 becomes -160.
        if ( latLng == null ) {
            return null;
        }
        return new LatLng( latLng.latitude, latLng.longitude );
    }

    public static com.at.msa.utils.LatLng fromGoogleLatLng(LatLng latLng) {
        // Null passes through; otherwise the coordinates are copied unchanged into the app's
        // LatLng.
        if ( latLng == null ) {
            return null;
        }
        return new com.at.msa.utils.LatLng( latLng.latitude, latLng.longitude );
    }

    public static CameraUpdate toCameraUpdate(MarkerData markerData) {
        // Precedence runs from bounds, to a position with a rotation, to a position alone. Bounds
        // that exist but fail toGoogleLatLngBounds give null, with no fall-back to the position.
        if ( markerData == null ) {
            return null;
        }
        BoundingBox boundingBox = markerData.bounds;
        if ( boundingBox != null ) {
            LatLngBounds latLngBounds = GoogleMapAdapter.toGoogleLatLngBounds( boundingBox );
            if ( latLngBounds != null ) {
                int index = markerData.index;
                // index is the padding in pixels around the bounds; for example, 20 leaves a
                // 20-pixel margin on every side.
                return CameraUpdateFactory.newLatLngBounds( latLngBounds, index );
            }
        } else {
            if ( markerData.rotation != null && markerData.position != null ) {
                LatLng latLng = GoogleMapAdapter.toGoogleLatLng( markerData.position );
                // The rotation value is passed as the zoom level of the update.
                float floatValue = markerData.rotation;
                // A rotation is used only together with a position, so latLng is not null here.
                return CameraUpdateFactory.newLatLngZoom( latLng, floatValue );
            }
            // A position alone centers the camera there and keeps the current zoom.
            com.at.msa.utils.LatLng latLng = markerData.position;
            if ( latLng != null ) {
                LatLng googleLatLng = GoogleMapAdapter.toGoogleLatLng( latLng );
                return CameraUpdateFactory.newLatLng( googleLatLng );
            }
        }
        return null;
    }

    public static LatLngBounds toGoogleLatLngBounds(BoundingBox latLngBounds) {
        // Returns null unless both corners exist and all four coordinates are non-NaN.
        if (latLngBounds != null) {
            com.at.msa.utils.LatLng northEast = latLngBounds.northEast;
            if (northEast != null && !Double.isNaN(northEast.latitude) && !Double.isNaN(latLngBounds.northEast.longitude)) {
                com.at.msa.utils.LatLng southWest = latLngBounds.southWest;
                if (southWest != null && !Double.isNaN(southWest.latitude) && !Double.isNaN(latLngBounds.southWest.longitude)) {
                    // LatLngBounds throws IllegalArgumentException when the southwest latitude
                    // exceeds the northeast latitude. Longitudes may cross the antimeridian.
                    return new LatLngBounds(toGoogleLatLng(latLngBounds.southWest), toGoogleLatLng(latLngBounds.northEast));
                }
            }
        }
        return null;
    }
}
