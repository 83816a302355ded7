/*
 * Forwards rectangle overlay changes to a Google Maps ground overlay stored in handle, converting
 * bounding boxes through GoogleMapAdapter. Every callback casts handle directly without a null
 * check, so the ground overlay must exist on the map before any change is reported.
 */
package app.map.overlay3;


import app.kml.icon.RectangleOverlay;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.BoundingBox;
import com.google.android.gms.maps.model.LatLngBounds;


/**
 * Pushes rectangle overlay changes to the com.google.android.gms.maps.model.GroundOverlay held in
 * handle. RemoteException is rethrown wrapped in RuntimeRemoteException.
 */
public class GroundOverlay extends RectangleOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		com.google.android.gms.maps.model.GroundOverlay overlay = (com.google.android.gms.maps.model.GroundOverlay) this.handle;
		overlay.setVisible(isVisible);
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		com.google.android.gms.maps.model.GroundOverlay overlay = (com.google.android.gms.maps.model.GroundOverlay) this.handle;
		overlay.setZIndex(zIndex);
	}
	
	@Override
	public void onBoundsChanged(BoundingBox bounds)
	{
		com.google.android.gms.maps.model.GroundOverlay overlay = (com.google.android.gms.maps.model.GroundOverlay) this.handle;
		LatLngBounds googleBounds = GoogleMapAdapter.toGoogleLatLngBounds(bounds);
		// setPositionFromBounds places the image so that it fills the converted box, so its
		// position, width and height all follow the new bounds together.
		overlay.setPositionFromBounds(googleBounds);
	}
	
	@Override
	public void onOpacityChanged(Float opacity)
	{
		com.google.android.gms.maps.model.GroundOverlay overlay = (com.google.android.gms.maps.model.GroundOverlay) this.handle;
		overlay.setTransparency(opacity == null ? 0 : opacity);
	}
}
