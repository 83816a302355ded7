package app.map.overlay3;

import android.graphics.Color;
import android.os.RemoteException;

import app.geo.Preconditions;
import app.kml.icon.CircleShape;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.LatLng;

import f.e.b.a.h.i.d_2;
import f.e.b.a.h.i.o;

/**
 * Pushes each changed circle property to the d_2 held in handle. Any RemoteException is rethrown
 * wrapped in o.
 */
public class Circle extends CircleShape
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		d_2 circle = (d_2) this.handle;
		try {
			circle.a.F(isVisible);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		d_2 circle = (d_2) this.handle;
		try {
			circle.a.K(zIndex);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onCenterChanged(LatLng center)
	{
		d_2 circle = (d_2) this.handle;
		com.google.android.gms.maps.model.LatLng googleCenter = GoogleMapAdapter.toGoogleLatLng(center);
		try {
			// The converted center is checked for null before the handle receives it.
			Preconditions.checkNotNull(googleCenter, "center must not be null.");
			circle.a.X(googleCenter);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onRadiusChanged(Double radius)
	{
		d_2 circle = (d_2) this.handle;
		// A null radius throws NullPointerException while unboxing, before the handle is touched.
		double radiusValue = radius;
		try {
			circle.a.y5(radiusValue);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onFillColorChanged(Integer fillColor)
	{
		d_2 circle = (d_2) this.handle;
		try {
			// A missing fill color falls back to opaque Color.BLACK.
			circle.a.s0(fillColor == null ? Color.BLACK : fillColor);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onStrokeWidthChanged(Double strokeWidth)
	{
		d_2 circle = (d_2) this.handle;
		try {
			// A null stroke width is sent as 0.
			circle.a.c0(strokeWidth == null ? 0 : strokeWidth.floatValue());
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	public void setFillColor(Integer fillColor)
	{
		d_2 circle = (d_2) this.handle;
		try {
			circle.a.W(fillColor == null ? Color.BLACK : fillColor);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
}
