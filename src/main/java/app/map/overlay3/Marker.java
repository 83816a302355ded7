/*
 * Keeps a Google Maps marker, stored in handle, in step with a marker overlay's properties. Most
 * callbacks cast handle and forward one value. The anchor callbacks first compute a point through
 * the base class and mirror its vertical coordinate. Positions are converted through
 * GoogleMapAdapter and rejected when the result is null. The icon scale can be set only while
 * handle is still null, and icon name changes leave the map marker untouched, so icon updates
 * reach the map only as bitmaps through onIconChanged.
 */
package app.map.overlay3;

import android.graphics.Bitmap;

import app.doc.element.Scale;
import app.kml.icon.MarkerOverlay;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Pushes marker property changes to the com.google.android.gms.maps.model.Marker held in handle.
 * RemoteException is rethrown wrapped in RuntimeRemoteException.
 */
public class Marker extends MarkerOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		marker.setVisible(isVisible);
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		marker.setZIndex(zIndex);
	}
	
	/**
	 * Left empty: a name change alone does nothing on the map marker.
	 */
	@Override
	public void onIconNameChanged(String iconName)
	{
	}
	
	public void setIconScale(Double iconScale)
	{
		// The icon scale is fixed once loaded, so a call after loading fails.
		if (handle == null) {
			// While no map marker exists, the value is only handed to the base class and nothing
			// is pushed to the map.
			super.setIconScale(iconScale);
			return;
		}
		throw new UnsupportedOperationException("Updating icon scale after loading is not supported");
	}
	
	@Override
	public void onSnippetChanged(String snippet)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		marker.setSnippet(snippet);
	}
	
	@Override
	public void onClickableChanged(boolean isClickable)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		marker.setDraggable(isClickable);
	}
	
	@Override
	public void onRotationChanged(Double rotation)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		// A null rotation becomes 0, and any other value is narrowed to float for the marker API.
		marker.setRotation((rotation == null ? 0 : rotation.floatValue()));
	}
	
	@Override
	public void onAnchorChanged(Scale anchor)
	{
		Point anchor1 = computeAnchorPoint();
		// The map marker counts the anchor's y downward from the top edge of the image, so it is
		// mirrored as 1 - y; a computed y of 0.2 is sent as 0.8, while x passes through unchanged.
		anchor1.y = 1 - anchor1.y;
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		// Both coordinates are narrowed from double to float because the marker API takes floats.
		marker.setAnchor((float)anchor1.x, (float)anchor1.y);
	}
	
	@Override
	public void onIconChanged(Bitmap icon)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		// A new descriptor is built from the bitmap on each change and replaces the marker's
		// current icon.
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon);
		marker.setIcon(descriptor);
	}
	
	@Override
	public void onInfoAnchorChanged(Scale infoAnchor)
	{
		Point anchor = computeAnchorPoint(infoAnchor);
		// The info window anchor is mirrored the same way, but here it is computed from the
		// infoAnchor argument.
		anchor.y = 1 - anchor.y;
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		marker.setInfoWindowAnchor((float)anchor.x, (float)anchor.y);
	}
	
	@Override
	public void onDraggableChanged(boolean isDraggable)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
			if (isDraggable)
				marker.showInfoWindow();
			else
				marker.hideInfoWindow();
	}
	
	@Override
	public void onFlatChanged(boolean flat)
	{
		((com.google.android.gms.maps.model.Marker) this.handle).setFlat(flat);
	}
	
	@Override
	public void onPositionChanged(LatLng position)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		com.google.android.gms.maps.model.LatLng googlePosition = GoogleMapAdapter.toGoogleLatLng(position);
		// A null from the adapter stops here with IllegalArgumentException, before setPosition
		// runs, so the marker keeps its previous position.
		if (googlePosition == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		marker.setPosition(googlePosition);
	}
	
	@Override
	public void onTitleChanged(String title)
	{
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) this.handle;
		marker.setTitle(title);
	}
}
