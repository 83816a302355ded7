package app.map.overlay3;

import android.graphics.Color;
import android.os.RemoteException;

import app.geo.Preconditions;
import app.kml.icon.PolylineOverlay;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

import f.e.b.a.h.i.m;
import f.e.b.a.h.i.o;

import java.util.ArrayList;

/**
 * Pushes polyline changes to the single m held in handle. RemoteException is rethrown wrapped in
 * o.
 */
public class Polyline extends PolylineOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		m polyline = (m) this.handle;
		try {
			polyline.a.e0(isVisible);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		m polyline = (m) this.handle;
		try {
			polyline.a.N4(zIndex);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onWidthChanged(Integer width)
	{
		m polyline = (m) this.handle;
		try {
			polyline.a.b0(width == null ? Color.BLACK : width);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onPointsChanged(ArrayList<GeoPoint> points)
	{
		m polyline = (m) this.handle;
		ArrayList<LatLng> googlePoints = GoogleMapAdapter.toGoogleLatLngsFromGeoPoints(points);
		// The converted points are checked for null outside the try, before the handle receives
		// them.
		Preconditions.checkNotNull(googlePoints, "points must not be null");
		try {
			polyline.a.Z(googlePoints);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onOpacityChanged(Double opacity)
	{
		m polyline = (m) this.handle;
		try {
			// A null opacity is sent as 0.
			polyline.a.g5(opacity == null ? 0 : opacity.floatValue());
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
}
