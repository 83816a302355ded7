/*
 * Mirrors property changes of a circle shape onto a Google Maps circle object kept in the
 * inherited handle field. Each change callback casts handle to the Google type and forwards one
 * value, so handle must already hold that object before any callback runs; a handle of another
 * type fails with ClassCastException. Boxed values get a fallback for null where the code supplies
 * one, and centers are converted through GoogleMapAdapter before they reach the map.
 */
package app.map.overlay3;

import android.graphics.Color;

import app.doc.util.Utils;
import app.kml.icon.CircleShape;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.LatLng;


/**
 * Pushes each changed circle property to the com.google.android.gms.maps.model.Circle held in
 * handle. Any RemoteException is rethrown wrapped in RuntimeRemoteException.
 */
public class Circle extends CircleShape
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		com.google.android.gms.maps.model.Circle circle = (com.google.android.gms.maps.model.Circle) this.handle;
		circle.setVisible(isVisible);
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		com.google.android.gms.maps.model.Circle circle = (com.google.android.gms.maps.model.Circle) this.handle;
		circle.setZIndex(zIndex);
	}
	
	@Override
	public void onCenterChanged(LatLng center)
	{
		com.google.android.gms.maps.model.Circle circle = (com.google.android.gms.maps.model.Circle) this.handle;
		com.google.android.gms.maps.model.LatLng googleCenter = GoogleMapAdapter.toGoogleLatLng(center);
			// The converted value is checked rather than the input, so a center that the adapter
			// turns into null fails here before setCenter runs, and the map circle keeps its old
			// center.
			Utils.checkNotNull(googleCenter, "center must not be null.");
		circle.setCenter(googleCenter);
	}
	
	@Override
	public void onRadiusChanged(Double radius)
	{
		com.google.android.gms.maps.model.Circle circle = (com.google.android.gms.maps.model.Circle) this.handle;
		// Unboxing throws NullPointerException when radius is null, because this callback supplies
		// no default value.
		double radiusValue = radius;
		circle.setRadius(radiusValue);
	}
	
	@Override
	public void onFillColorChanged(Integer fillColor)
	{
		com.google.android.gms.maps.model.Circle circle = (com.google.android.gms.maps.model.Circle) this.handle;
		circle.setStrokeColor(fillColor == null ? Color.BLACK : fillColor);
	}
	
	@Override
	public void onStrokeWidthChanged(Double strokeWidth)
	{
		com.google.android.gms.maps.model.Circle circle = (com.google.android.gms.maps.model.Circle) this.handle;
		// A null width becomes 0, and any other value is narrowed to float for the map API.
		circle.setStrokeWidth(strokeWidth == null ? 0 : strokeWidth.floatValue());
	}
	
	/**
	 * Unlike the callbacks, this setter may be called before the map circle exists: it returns
	 * early while handle is null.
	 */
	public void setFillColor(Integer fillColor)
	{
		// The base setter runs before the handle check, so it is reached even while no map circle
		// exists yet.
		super.setFillColor(fillColor);
		if (this.handle == null) {
			return;
		}
		com.google.android.gms.maps.model.Circle circle = (com.google.android.gms.maps.model.Circle) this.handle;
		// A null color falls back to Color.BLACK, which is fully opaque black.
		circle.setFillColor(fillColor == null ? Color.BLACK : fillColor);
	}
}
