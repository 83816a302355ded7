package app.map.convert;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;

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

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.Point;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import f.e.b.a.f.g.u;
import f.e.b.a.h.i.g0;
import f.e.b.a.h.i.l;
import f.e.b.a.h.m;
import f.e.b.a.h.n;
import f.e.b.a.h.o;
import f.e.b.a.h.p;
import f.e.b.a.h.q;
import f.e.b.a.h.r;
import f.e.b.a.h.s;
import f.e.b.a.h.t;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapts the app's coordinate, bounds and overlay types to the Google Maps types and registers
 * itself as the map's callback. map is null until a() receives it. Until then every method that
 * dereferences map throws NullPointerException, except getCameraPosition, which returns null.
 */
public class GoogleMapAdapter extends FeatureTouchController implements f.e.b.a.h.d_2, f.e.b.a.h.b_2.e_2, f.e.b.a.h.b_2.f_2, f.e.b.a.h.b_2.d_2, f.e.b.a.h.b_2.c, f.e.b.a.h.b_2.g_2 {

    /**
     * Google map.
     */
    public f.e.b.a.h.b_2 map;
    public f.e.b.a.h.f_2 mapFragment;
    public OverlayManager overlayManager;
    public CameraMoveReason listener2;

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
        // The fragment already attached under mapResId is reused, for example after the activity
        // is recreated. A new one is committed only when none is found, so two map fragments never
        // share the container.
        mapFragment = (f.e.b.a.h.f_2) fragmentManager.H( mapResId );
        if ( mapFragment == null ) {
            mapFragment = new f.e.b.a.h.f_2() ;
            e.p.a.a transaction = new e.p.a.a( fragmentManager );
            transaction.i( mapResId, mapFragment );
            transaction.c();
        }
        f.e.b.a.h.f_2 fragment = mapFragment;
        f.b.b.d.c.f("getMapAsync must be called on the main thread.");
        f.b.b.d.c.j(this, "callback must not be null.");
        o delegateHelper = fragment.e0;
        f.e.b.a.d.c delegate = delegateHelper.a;
        if (delegate != null) {
            n mapDelegate = (n) delegate;
            try {
                mapDelegate.b.A0( new m( this ) );
            } catch ( RemoteException e ) {
                // RemoteException is checked, so this call, like every remote call in this class,
                // rethrows it wrapped in an unchecked exception. Callers get a runtime failure
                // instead of a checked one.
                throw new f.e.b.a.h.i.o( e );
            }
        } else {
            delegateHelper.h.add(this);
        }

    }

    @Override
    public Point toScreenPoint(com.at.msa.utils.LatLng pos) {
        f.e.b.a.h.e_2 projection = map.d();

        LatLng googleLatLng = GoogleMapAdapter.toGoogleLatLng( pos );
        Objects.requireNonNull(googleLatLng, "null reference");

        android.graphics.Point point;
        try {
            point = (android.graphics.Point) f.e.b.a.d.d_2.t0( projection.a.h3( googleLatLng ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        return new Point(point.x, point.y);
    }

    @Override
    public com.at.msa.utils.LatLng toLatLng(Point point) {
        f.e.b.a.h.e_2 projection = map.d();
        // Casting to int truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
        android.graphics.Point point1 = new android.graphics.Point( (int) point.x, (int) point.y );

        LatLng googleLatLng;
        try {
            googleLatLng = projection.a.D3( new f.e.b.a.d.d_2<>( point1 ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }

        return GoogleMapAdapter.fromGoogleLatLng(googleLatLng);
    }

    @Override
    public void redrawFeature(final MarkerData markerData) {
        f.e.b.a.h.a camUpdate = GoogleMapAdapter.toCameraUpdate( markerData );
        if ( camUpdate != null ) {
            map.f( camUpdate );
        }
    }

    @Override
    public void setCameraZoom(int mode) {
        f.e.b.a.h.b_2 googleMap = map;
        // Only mode 1 disables this setting; every other mode enables it.
        final boolean enabled = mode != 1;
        try {
            googleMap.a.E1( enabled );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }

        // Translate the mode into a map type
        switch ( e.g.a.g_2.g( mode )) {
            // Indices 0, 1 and 4 pass through unchanged while 2 and 3 are swapped: index 2 passes
            // 3 and index 3 passes 2. Any other index leaves the current value as it is.
            case 0:
                map.g( 0 );
                break;
            case 1:
                map.g( 1 );
                break;
            case 2:
                map.g( 3 );
                break;
            case 3:
                map.g( 2 );
                break;
            case 4:
                map.g( 4 );
                break;
        }
    }

    @Override
    public void a(f.e.b.a.h.b_2 googleMap) {
        // map is assigned first because every call below reads the field rather than the
        // parameter.
        map = googleMap;
        f.e.b.a.h.g_2 uiSettings = googleMap.e();
        try {
            uiSettings.a.M1( false );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        uiSettings = map.e();
        try {
            uiSettings.a.O1( false );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        uiSettings = map.e();
        try {
            uiSettings.a.I1( false );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        uiSettings = map.e();
        try {
            uiSettings.a.s5( false );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }

        try {
            map.a.k5( new r( this ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        try {
            map.a.f4( new q( this ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        try {
            map.a.R1( new s( this ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }

        try {
            map.a.r3( new t( this ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        try {
            map.a.j2( new f.e.b.a.h.j( this ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }

        e.p.a.m fragment = mapFragment;
        LayoutInflater inflater = fragment.V;
        // The fragment's stored inflater is used when present; otherwise one is obtained from
        // z1(null).
        overlayManager = new OverlayManager( inflater == null ? fragment.z1( null ) : inflater, GoogleMapAdapter.this );
        try {
            map.a.a3( new p( this.overlayManager ) );
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }
        View mapView = mapFragment.P;
        final CameraChangeTask moveCam =  new CameraChangeTask(this);
        // With a view, the camera task is handed to a pre-draw listener, and requestLayout makes
        // sure a layout pass follows. Without a view it runs at once.
        if (mapView != null) {
            mapView.getViewTreeObserver().addOnPreDrawListener( new PreDrawRunner( mapView, moveCam ));
            mapView.requestLayout();
        } else {
            moveCam.run();
        }
    }

    @Override
    public CameraState getCameraPosition() {
        f.e.b.a.h.b_2 googleMap = map;
        if ( googleMap == null ) {
            return null;
        }
        final CameraState result = new CameraState();
        result.target = fromGoogleLatLng( googleMap.c().i );
        result.bearing = map.c().k;
        result.tilt = map.c().j;
        result.zoom = map.c().l;
        // Each field reads map.c() again rather than reusing one snapshot.
        return result;
    }

    @Override
    public void addCustomShape(TweenState shape) {
        f.e.b.a.h.i.r tileOptions = new f.e.b.a.h.i.r();
        tileOptions.l = shape.running;
        tileOptions.k = shape.frame;
        TileAdapter adaptor = new TileAdapter( shape );
        f.b.b.d.c.j(adaptor, "tileProvider must not be null.");
        g0 tileProvider = new g0( adaptor );
        tileOptions.i = tileProvider;

        // Opacity is the complement of scale, so scale 0.25 gives 0.75. The range check below
        // therefore requires scale itself to lie in [0, 1].
        float opacity = 1.0f - shape.scale;
        f.b.b.d.c.b(opacity >= 0.0f && opacity <= 1.0f, "Transparency must be in the range [0..1]");
        tileOptions.m = opacity;

        f.e.b.a.h.i.q tileOverlay = null;
        f.e.b.a.h.b_2 googleMap = map;
        try {
            f.b.b.d.c.j(tileOptions, "TileOverlayOptions must not be null.");
            f.e.b.a.f.h.h_2 overlayDelegate = googleMap.a.f5( tileOptions );
            if ( overlayDelegate != null ) {
                tileOverlay = new f.e.b.a.h.i.q( overlayDelegate );
            }
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }

        // tag is left null when the map returns no overlay delegate.
        shape.tag = tileOverlay;
    }

    @Override
    public void drawTileOverlay(CircleShape overlay, Runnable callback) {
        f.e.b.a.h.i.e_2 circleOptions = new f.e.b.a.h.i.e_2();
        circleOptions.o = overlay.visible;
        circleOptions.n = overlay.zIndex;

        LatLng googleLatLng = GoogleMapAdapter.toGoogleLatLng( overlay.center );
        if (googleLatLng != null) {
            f.b.b.d.c.j(googleLatLng, "center must not be null.");
            circleOptions.i = googleLatLng;
        }
        Double radius = overlay.radius;
        if (radius != null) {
            circleOptions.j = radius;
        }
        Double strokeWidth = overlay.strokeWidth;
        if (strokeWidth != null) {
            circleOptions.k = (float) strokeWidth.doubleValue();
        }
        Integer strokeColor = overlay.strokeColor;
        if (strokeColor != null) {
            circleOptions.m = strokeColor;
        }
        Integer fillColor = overlay.fillColor;
        if (fillColor != null) {
            circleOptions.l = fillColor;
        }

        // Options are built on the calling thread and added later through view.post. With no
        // fragment view nothing is posted, and callback is not run from here.
        CircleTask drawCircle = new CircleTask(this, circleOptions, overlay, callback);
        View view = mapFragment.P;
        if (view != null) {
            view.post( drawCircle );
        }
    }

    @Override
    public void drawRectangle(RectangleOverlay rectangle, SizeLimit resLimit, Runnable callback) {
        // drawn records whether something else has taken over running callback, either the posted
        // task or the bitmap loader. When nothing was started, the callback runs once at the end.
        // A missing title, or one that resolves to no URL, still completes.
        boolean drawn = false;
        f.e.b.a.h.i.g_2 gOptions = new f.e.b.a.h.i.g_2();
        gOptions.o = rectangle.zIndex;
        gOptions.p = rectangle.visible;

        BoundingBox box = rectangle.bounds;
        if ( box != null ) {
            final LatLngBounds latLngBounds = toGoogleLatLngBounds( box );
            LatLng latLng = gOptions.j;
            boolean positionUnset = latLng == null;
            String position = String.valueOf(latLng);
            StringBuilder sb = new StringBuilder(position.length() + 46);
            sb.append("Position has already been set using position: ");
            sb.append( position );
            f.b.b.d.c.l(positionUnset, sb.toString());
            gOptions.m = latLngBounds;
        }

        Float opacity = rectangle.opacity;
        if (opacity != null) {
            float floatValue = opacity.floatValue();
            // Opacity outside [0, 1] fails the range check before any overlay is built.
            f.b.b.d.c.b(floatValue >= 0.0f && floatValue <= 1.0f, "Transparency must be in the range [0..1]");
            gOptions.q = floatValue;
        }

        String url = rectangle.title;
        if ( url != null ) {
            String resolvedUrl = resolveImageUrl( url );
            if ( resolvedUrl != null ) {
                final Bitmap bitmap = BitmapCache.Callback.getBitmap( resolvedUrl );
                if ( bitmap != null ) {
                    f.e.b.a.h.i.a info = u.m0( bitmap );
                    f.b.b.d.c.j( info, "imageDescriptor must not be null");
                    gOptions.i = info;

                    GroundOverlayTask mapImage = new GroundOverlayTask( this, gOptions, rectangle, callback );
                    View view = mapFragment.P;
                    if ( view != null ) {
                        view.post( mapImage );
                    }
                } else {
                    InputStream[] urls = openImageStreams( appContext, url );
                    // Cache miss: the image is loaded from both streams. The overlay is added and
                    // tagged with the rectangle id only when a bitmap arrives. callback runs on
                    // success, on a null bitmap and on failure alike.
                    BitmapCache.load( resolvedUrl, urls[0], urls[1], resLimit, new BitmapCache.Callback() {
                        @Override
                        public void onBitmapReady(final Bitmap finalMap) {
                            if ( finalMap != null ) {
                                f.e.b.a.h.i.a descriptor = u.m0( finalMap );
                                f.b.b.d.c.j( descriptor, "imageDescriptor must not be null");
                                gOptions.i = descriptor;
                                f.e.b.a.h.i.f_2 image = GoogleMapAdapter.this.map.a( gOptions );
                                final String id = rectangle.id;
                                try {
                                    image.a.F4( new f.e.b.a.d.d_2<>( id ) );
                                } catch ( RemoteException e ) {
                                    throw new f.e.b.a.h.i.o( e );
                                }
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
        if ( !drawn && callback != null ) {
            callback.run();
        }
    }

    @Override
    public void drawMarker(MarkerOverlay marker, Runnable callback) {
        f.e.b.a.h.i.i marker1 = new f.e.b.a.h.i.i();
        marker1.p = marker.visible;

        // Without a position, the options keep no position. The icon is loaded before the marker
        // is added, and BitmapLoadCallback receives the options and callback to finish the work.
        com.at.msa.utils.LatLng latLng = marker.position;
        if ( latLng != null ) {
            LatLng pos = toGoogleLatLng( latLng );
            if ( pos == null ) {
                throw new IllegalArgumentException( "latlng cannot be null - a position is required.");
            }
            marker1.i = pos;
        }
        String title = marker.title;
        if ( title != null ) {
            marker1.j = title;
        }
        String snippet = marker.snippet;
        if ( snippet != null ) {
            marker1.k = snippet;
        }
        Double opacity = marker.opacity;
        if ( opacity != null ) {
            marker1.r = opacity.floatValue();
        }
        loadMarkerIcon( appContext, marker, new BitmapLoadCallback(this, marker, marker1, callback));
    }

    @Override
    public void drawPolygon(PolygonOverlay polygon, Runnable callback) {
        l polygon1 = new l();
        polygon1.n = polygon.zIndex;
        polygon1.o = polygon.visible;

        Integer strokeColor = polygon.strokeColor;
        if ( strokeColor != null ) {
            polygon1.m = strokeColor;
        }
        Integer fillColor = polygon.fillColor;
        if ( fillColor != null ) {
            polygon1.l = fillColor;
        }
        Double opacity = polygon.opacity;
        if ( opacity != null ) {
            polygon1.k = (float) opacity.doubleValue();
        }
        ArrayList<com.at.msa.utils.LatLng> vertices = polygon.vertices;
        if ( vertices != null ) {
            ArrayList<LatLng> list = GoogleMapAdapter.toGoogleLatLngList( vertices );
            f.b.b.d.c.j(list, "points must not be null.");
            for ( LatLng latLng : list ) {
                polygon1.i.add( latLng );
            }
        }
        ArrayList<ArrayList<com.at.msa.utils.LatLng>> holes = polygon.holes;
        if ( holes != null ) {
            // Each hole is copied into its own list so the options never share the caller's lists.
            // A null entry in a hole becomes a null LatLng.
            for ( ArrayList<com.at.msa.utils.LatLng> points : holes ) {
                ArrayList<LatLng> list = GoogleMapAdapter.toGoogleLatLngList( points );
                f.b.b.d.c.j( list, "points must not be null." );
                ArrayList<LatLng> forHole = new ArrayList<>();
                for ( LatLng latLng : list ) {
                    forHole.add( latLng );
                }
                polygon1.j.add( forHole );
            }
        }
        PolygonTask createPolygon = new PolygonTask( this, polygon1, polygon, callback );
        View view = mapFragment.P;
        if ( view != null ) {
            view.post( createPolygon );
        }
    }

    @Override
    public void drawPolyline(PolylineOverlay polyline, Runnable callback) {
        f.e.b.a.h.i.n polylineOptions = new f.e.b.a.h.i.n();
        polylineOptions.m = polyline.visible;
        polylineOptions.l = polyline.zIndex;

        Integer width = polyline.width;
        if ( width != null ) {
            polylineOptions.k = width;
        }
        ArrayList<GeoPoint> points = polyline.points;
        if ( points != null ) {
            polylineOptions.g( GoogleMapAdapter.toGoogleLatLngsFromGeoPoints( points ) );
        }
        Double opacity = polyline.opacity;
        if ( opacity != null ) {
            polylineOptions.j = opacity.floatValue();
        }
        PolylineTask createPolyline = new PolylineTask( this, polylineOptions, polyline, callback );
        View view = mapFragment.P;
        if ( view != null ) {
            view.post( createPolyline );
        }
    }

    @Override
    public void animateTo(MarkerData markerData, long duration, Runnable onFinish) {
        f.e.b.a.h.a update = GoogleMapAdapter.toCameraUpdate( markerData );
        if ( update != null ) {
            f.e.b.a.h.b_2 googleMap = map;
            // The long duration is narrowed to int. Values above 2,147,483,647 ms wrap, so
            // 3,000,000,000L becomes -1,294,967,296.
            int durationMs = (int) duration;
            // Both methods run onFinish, so the caller is notified whichever one the map invokes.
            f.e.b.a.h.b_2.a finishCallback = new f.e.b.a.h.b_2.a() {
                @Override
                public void a() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }

                @Override
                public void b() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }
            };
            try {
                f.b.b.d.c.j( update, "CameraUpdate must not be null." );
                googleMap.a.R3( update.a, durationMs, new f.e.b.a.h.k( finishCallback ) );
            } catch ( RemoteException e ) {
                throw new f.e.b.a.h.i.o( e );
            }
        } else if ( onFinish != null ) {
            onFinish.run();
        }
    }

    @Override
    public void moveTo(MarkerData markerData, Runnable onFinish) {
        f.e.b.a.h.a update = GoogleMapAdapter.toCameraUpdate( markerData );
        if ( update != null ) {
            f.e.b.a.h.b_2 googleMap = map;
            f.e.b.a.h.b_2.a finishCallback = new f.e.b.a.h.b_2.a() {
                @Override
                public void a() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }

                @Override
                public void b() {
                    if ( onFinish != null ) {
                        onFinish.run();
                    }
                }
            };
            try {
                f.b.b.d.c.j( update, "CameraUpdate must not be null." );
                googleMap.a.d1( update.a, new f.e.b.a.h.k( finishCallback ) );
            } catch ( RemoteException e ) {
                throw new f.e.b.a.h.i.o( e );
            }
        } else if ( onFinish != null ) {
            onFinish.run();
        }
    }

    @Override
    public BoundingBox getVisibleBounds() {
        f.e.b.a.h.e_2 projection = map.d();

        f.e.b.a.h.i.t visibleRegion;
        try {
            visibleRegion = projection.a.r4();
        } catch ( RemoteException e ) {
            throw new f.e.b.a.h.i.o( e );
        }

        // Returns null unless both corners are present and none of their four coordinates is NaN.
        final LatLngBounds latLngBounds = visibleRegion.m;
        if ( latLngBounds != null ) {
            LatLng latLng = latLngBounds.j;
            if ( latLng != null ) {
                double latitude = latLng.i;
                if ( !Double.isNaN(latitude) ) {
                    double longitude = latLngBounds.j.j;
                    if ( !Double.isNaN(longitude) ) {
                        LatLng latLng2 = latLngBounds.i;
                        if ( latLng2 != null ) {
                            double latitude2 = latLng2.i;
                            if ( !Double.isNaN(latitude2) ) {
                                double longitude2 = latLngBounds.i.j;
                                if ( !Double.isNaN(longitude2) ) {
                                    return new BoundingBox(GoogleMapAdapter.fromGoogleLatLng(latLngBounds.i), GoogleMapAdapter.fromGoogleLatLng(latLngBounds.j));
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds the same options type as drawPolyline, carrying visibility, z-index, width and
     * opacity. No points are set here.
     */
    public static f.e.b.a.h.i.n toCircleOptions(MultiPolylineOverlay overlay) {
        f.e.b.a.h.i.n options = new f.e.b.a.h.i.n();
        options.m = overlay.visible;
        options.l = overlay.zIndex;

        final Integer width = overlay.width;
        if ( width != null ) {
            options.k = width.intValue();
        }
        final Double opacity = overlay.opacity;
        if ( opacity != null ) {
            options.j = (float) opacity.doubleValue();
        }
        return options;
    }

    /**
     * The output has the same size and order as the input, and null entries stay null. A null
     * source list throws NullPointerException.
     */
    public static ArrayList<LatLng> toGoogleLatLngsFromGeoPoints(ArrayList<GeoPoint> source) {
        ArrayList<LatLng> out = new ArrayList<>();
        for ( GeoPoint gp : source ) {
            out.add( gp == null ? null : new LatLng( gp.latLng.latitude, gp.latLng.longitude ) );
        }
        return out;
    }

    public static ArrayList<LatLng> toGoogleLatLngList(ArrayList<com.at.msa.utils.LatLng> source) {
        ArrayList<LatLng> out = new ArrayList<>();
        for ( com.at.msa.utils.LatLng latLng : source ) {
            out.add( GoogleMapAdapter.toGoogleLatLng( latLng ) );
        }
        return out;
    }

    /**
     * Null in gives null out; this is the only way the result is null.
     */
    public static LatLng toGoogleLatLng(com.at.msa.utils.LatLng latLng) {
        if ( latLng == null ) {
            return null;
        }
        return new LatLng( latLng.latitude, latLng.longitude );
    }

    public static com.at.msa.utils.LatLng fromGoogleLatLng(LatLng latLng) {
        if ( latLng == null ) {
            return null;
        }
        return new com.at.msa.utils.LatLng( latLng.i, latLng.j );
    }

    /**
     * Bounds win over position. A box whose corners are null or NaN returns null here rather than
     * falling back to the position. Without bounds, a non-null rotation is passed along with the
     * position; otherwise the position is used alone. Null data, or no usable bounds or position,
     * gives null, and callers treat that as no camera change.
     */
    public static f.e.b.a.h.a toCameraUpdate(MarkerData markerData) {
        if ( markerData == null ) {
            return null;
        }
        BoundingBox boundingBox = markerData.bounds;
        if ( boundingBox != null ) {
            LatLngBounds latLngBounds = GoogleMapAdapter.toGoogleLatLngBounds( boundingBox );
            if ( latLngBounds != null ) {
                int index = markerData.index;
                f.b.b.d.c.j(latLngBounds, "bounds must not be null");
                try {
                    return new f.e.b.a.h.a( u.o3().J0( latLngBounds, index ) );
                } catch ( RemoteException e ) {
                    throw new f.e.b.a.h.i.o( e );
                }
            }
        } else {
            if ( markerData.rotation != null ) {
                LatLng latLng = GoogleMapAdapter.toGoogleLatLng( markerData.position );
                float floatValue = markerData.rotation;
                // A rotation with no position reaches this non-null check with a null latLng.
                f.b.b.d.c.j(latLng, "latLng must not be null");
                try {
                    return new f.e.b.a.h.a( u.o3().B4( latLng, floatValue ) );
                } catch ( RemoteException e ) {
                    throw new f.e.b.a.h.i.o( e );
                }
            }
            com.at.msa.utils.LatLng latLng = markerData.position;
            if ( latLng != null ) {
                LatLng googleLatLng = GoogleMapAdapter.toGoogleLatLng( latLng );
                f.b.b.d.c.j( googleLatLng, "latLng must not be null");
                try {
                    return new f.e.b.a.h.a( u.o3().Z2( googleLatLng ) );
                } catch ( RemoteException e ) {
                    throw new f.e.b.a.h.i.o( e );
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the box or either corner is null, or any coordinate is NaN. The
     * constructor takes southwest then northeast and rejects a southern latitude above the
     * northern one, so a southWest latitude of 10 with a northEast latitude of 5 fails.
     */
    public static LatLngBounds toGoogleLatLngBounds(BoundingBox latLngBounds) {
        if (latLngBounds != null) {
            com.at.msa.utils.LatLng northEast = latLngBounds.northEast;
            if (northEast != null && !Double.isNaN(northEast.latitude) && !Double.isNaN(latLngBounds.northEast.longitude)) {
                com.at.msa.utils.LatLng southWest = latLngBounds.southWest;
                if (southWest != null && !Double.isNaN(southWest.latitude) && !Double.isNaN(latLngBounds.southWest.longitude)) {
                    return new LatLngBounds(toGoogleLatLng(latLngBounds.southWest), toGoogleLatLng(latLngBounds.northEast));
                }
            }
        }
        return null;
    }
}
