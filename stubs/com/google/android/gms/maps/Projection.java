// Stand-in for the Google Maps SDK's Projection (not served: needs Google Play services)
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels <-> LatLng for a snapshot of the map (view size, padding, camera), in Web Mercator
 * as the SDK draws it: the world is 256 dp wide at zoom 0 and doubles with each zoom level; the
 * camera target sits at the centre of the padded area and the map turns by the bearing. Tilt is
 * not drawn in perspective here.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112877980659;
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;
    private final double density;

    Projection(GoogleMap map) {
        camera = map.camera;
        width = map.width();
        height = map.height();
        paddingLeft = map.paddingLeft;
        paddingTop = map.paddingTop;
        paddingRight = map.paddingRight;
        paddingBottom = map.paddingBottom;
        density = map.density();
    }

    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }

    /** World size in pixels at the given zoom. */
    private double scale(double zoom) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    private double centerX() {
        return paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
    }

    private double centerY() {
        return paddingTop + (height - paddingTop - paddingBottom) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = scale(camera.zoom);
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx -= Math.rint(dx); // the nearer copy of the world
        dx *= scale;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * scale;
        double b = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(b) + dy * Math.sin(b);
        double sy = -dx * Math.sin(b) + dy * Math.cos(b);
        return new Point((int) Math.round(centerX() + sx), (int) Math.round(centerY() + sy));
    }

    /** {latitude, longitude} with the longitude not yet wrapped. */
    private double[] unproject(double px, double py) {
        double scale = scale(camera.zoom);
        double vx = px - centerX();
        double vy = py - centerY();
        double b = Math.toRadians(camera.bearing);
        double dx = vx * Math.cos(b) - vy * Math.sin(b);
        double dy = vx * Math.sin(b) + vy * Math.cos(b);
        double my = Math.max(0.0, Math.min(1.0, y(camera.target.latitude) + dy / scale));
        return new double[]{latitude(my), camera.target.longitude + dx / scale * 360.0};
    }

    public LatLng fromScreenLocation(Point point) {
        double[] ll = unproject(point.x, point.y);
        return new LatLng(ll[0], ll[1]);
    }

    public VisibleRegion getVisibleRegion() {
        double[][] corners = {unproject(0, height), unproject(width, height), unproject(0, 0), unproject(width, 0)};
        double south = 90.0, north = -90.0, west = Double.MAX_VALUE, east = -Double.MAX_VALUE;
        for (double[] c : corners) {
            south = Math.min(south, c[0]);
            north = Math.max(north, c[0]);
            west = Math.min(west, c[1]);
            east = Math.max(east, c[1]);
        }
        if (east - west >= 360.0) {
            west = -180.0;
            east = 179.99999999;
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        return new VisibleRegion(new LatLng(corners[0][0], corners[0][1]), new LatLng(corners[1][0], corners[1][1]),
                new LatLng(corners[2][0], corners[2][1]), new LatLng(corners[3][0], corners[3][1]), bounds);
    }

    /** The camera for CameraUpdateFactory.newLatLngBounds(bounds, padding). */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        }
        double w = width - paddingLeft - paddingRight - 2.0 * padding;
        double h = height - paddingTop - paddingBottom - 2.0 * padding;
        if (w <= 0 || h <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double x1 = x(bounds.southwest.longitude);
        double x2 = x(bounds.northeast.longitude);
        if (x2 < x1) {
            x2 += 1.0; // crosses the 180th meridian
        }
        double y1 = y(bounds.northeast.latitude);
        double y2 = y(bounds.southwest.latitude);
        double zoom = GoogleMap.MAX_ZOOM;
        if (x2 > x1) {
            zoom = Math.min(zoom, Math.log(w / scale(0) / (x2 - x1)) / Math.log(2.0));
        }
        if (y2 > y1) {
            zoom = Math.min(zoom, Math.log(h / scale(0) / (y2 - y1)) / Math.log(2.0));
        }
        LatLng center = new LatLng(latitude((y1 + y2) / 2.0), (x1 + x2) / 2.0 * 360.0 - 180.0);
        return new CameraPosition(center, (float) zoom, 0.0f, 0.0f);
    }
}
