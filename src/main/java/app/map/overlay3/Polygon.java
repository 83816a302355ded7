package app.map.overlay3;

import android.graphics.Color;
import android.os.RemoteException;

import app.kml.icon.PolygonOverlay;
import app.geo.Preconditions;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.LatLng;

import f.e.b.a.h.i.k;
import f.e.b.a.h.i.o;

import java.util.ArrayList;

/**
 * Pushes polygon changes to the k held in handle. RemoteException is rethrown wrapped in o.
 */
public class Polygon extends PolygonOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		k polygon = (k) this.handle;
		try {
			polygon.a.F(isVisible);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		k polygon = (k) this.handle;
		try {
			polygon.a.K(zIndex);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onStrokeColorChanged(Integer strokeColor)
	{
		k polygon = (k) this.handle;
		try {
			polygon.a.W(strokeColor == null ? Color.BLACK : strokeColor);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onHolesChanged(ArrayList<ArrayList<LatLng>> holes)
	{
		// Holes are converted one by one and keep their order. An empty list sends an empty list,
		// and a null list throws NullPointerException.
		ArrayList<ArrayList<com.google.android.gms.maps.model.LatLng>> holes2 = new ArrayList<>();
		for (ArrayList<LatLng> hole: holes)
			holes2.add(GoogleMapAdapter.toGoogleLatLngList(hole));
		k polygon = (k) this.handle;
		try {
			polygon.a.a1(holes2);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onVerticesChanged(ArrayList<LatLng> vertices)
	{
		k polygon = (k) this.handle;
		ArrayList<com.google.android.gms.maps.model.LatLng> points = GoogleMapAdapter.toGoogleLatLngList(vertices);
		try {
			// The converted vertex list is checked for null before the handle receives it.
			Preconditions.checkNotNull(points, "points must not be null.");
			polygon.a.Z(points);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onFillColorChanged(Integer fillColor)
	{
		k polygon = (k) this.handle;
		try {
			// A missing fill color falls back to opaque Color.BLACK.
			polygon.a.s0(fillColor == null ? Color.BLACK : fillColor);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onOpacityChanged(Double opacity)
	{
		k polygon = (k) this.handle;
		try {
			// A null opacity is sent as 0.
			polygon.a.c0(opacity == null ? 0 : opacity.floatValue());
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
}
