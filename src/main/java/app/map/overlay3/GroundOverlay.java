package app.map.overlay3;

import android.os.RemoteException;

import app.kml.icon.RectangleOverlay;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.BoundingBox;
import com.google.android.gms.maps.model.LatLngBounds;

import f.e.b.a.h.i.f_2;
import f.e.b.a.h.i.o;

/**
 * Pushes rectangle overlay changes to the f_2 held in handle. RemoteException is rethrown wrapped
 * in o.
 */
public class GroundOverlay extends RectangleOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		f_2 overlay = (f_2) this.handle;
		try {
			overlay.a.F(isVisible);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		f_2 overlay = (f_2) this.handle;
		try {
			overlay.a.K(zIndex);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onBoundsChanged(BoundingBox bounds)
	{
		f_2 overlay = (f_2) this.handle;
		LatLngBounds googleBounds = GoogleMapAdapter.toGoogleLatLngBounds(bounds);
		try {
			overlay.a.Q1(googleBounds);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onOpacityChanged(Float opacity)
	{
		f_2 overlay = (f_2) this.handle;
		try {
			// A null opacity is sent as 0. A non-null Float is unboxed to float.
			overlay.a.h4(opacity == null ? 0 : opacity);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
}
