/*
 * Forwards polyline overlay changes to the single Google Maps polyline stored in handle,
 * converting point lists with GoogleMapAdapter. Each callback casts handle and calls one setter,
 * so the polyline must exist on the map before any change is reported; a handle of another type
 * fails with ClassCastException.
 */
package app.map.overlay3;

import android.graphics.Color;

import app.doc.util.Utils;
import app.kml.icon.PolylineOverlay;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Pushes polyline changes to the single com.google.android.gms.maps.model.Polyline held in
 * handle. RemoteException is rethrown wrapped in RuntimeRemoteException.
 */
public class Polyline extends PolylineOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		com.google.android.gms.maps.model.Polyline polyline = (com.google.android.gms.maps.model.Polyline) this.handle;
		polyline.setVisible(isVisible);
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		com.google.android.gms.maps.model.Polyline polyline = (com.google.android.gms.maps.model.Polyline) this.handle;
		polyline.setZIndex(zIndex);
	}
	
	@Override
	public void onWidthChanged(Integer width)
	{
		com.google.android.gms.maps.model.Polyline polyline = (com.google.android.gms.maps.model.Polyline) this.handle;
		polyline.setColor(width == null ? Color.BLACK : width);
	}
	
	@Override
	public void onPointsChanged(ArrayList<GeoPoint> points)
	{
		com.google.android.gms.maps.model.Polyline polyline = (com.google.android.gms.maps.model.Polyline) this.handle;
		ArrayList<LatLng> googlePoints = GoogleMapAdapter.toGoogleLatLngsFromGeoPoints(points);
		// The converted list is checked rather than the input, so a null from the adapter fails
		// here before setPoints runs and the line keeps its previous points.
		Utils.checkNotNull(googlePoints, "points must not be null");
		// setPoints replaces the whole point list; it does not append to the points already on the
		// line.
		polyline.setPoints(googlePoints);
	}
	
	@Override
	public void onOpacityChanged(Double opacity)
	{
		com.google.android.gms.maps.model.Polyline polyline = (com.google.android.gms.maps.model.Polyline) this.handle;
		polyline.setWidth(opacity == null ? 0 : opacity.floatValue());
	}
}
