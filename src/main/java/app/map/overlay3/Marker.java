package app.map.overlay3;

import android.graphics.Bitmap;
import android.os.RemoteException;

import app.doc.element.Scale;
import app.kml.icon.MarkerOverlay;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;

import f.e.b.a.f.g.u;
import f.e.b.a.h.i.h_2;
import f.e.b.a.h.i.o;

/**
 * Pushes marker property changes to the h_2 held in handle. RemoteException is rethrown wrapped in
 * o.
 */
public class Marker extends MarkerOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		h_2 marker = (h_2) this.handle;
		try {
			marker.a.n1(isVisible);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		h_2 marker = (h_2) this.handle;
		try {
			marker.a.P2(zIndex);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onIconNameChanged(String iconName)
	{
	}
	
	public void setIconScale(Double iconScale)
	{
		// The icon scale is fixed once loaded, so every call here fails.
		throw new UnsupportedOperationException("Updating icon scale after loading is not supported");
	}
	
	@Override
	public void onSnippetChanged(String snippet)
	{
		h_2 marker = (h_2) this.handle;
		try {
			marker.a.W3(snippet);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onClickableChanged(boolean isClickable)
	{
		h_2 marker = (h_2) this.handle;
		try {
			marker.a.K3(isClickable);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onRotationChanged(Double rotation)
	{
		h_2 marker = (h_2) this.handle;
		try {
			// A null rotation is sent as 0.
			marker.a.h5((rotation == null ? 0 : rotation.floatValue()));
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onAnchorChanged(Scale anchor)
	{
		Point anchor1 = computeAnchorPoint();
		// The y fraction is mirrored about the icon's middle, so 0.25 becomes 0.75 and 0.5 stays
		// 0.5.
		anchor1.y = 1 - anchor1.y;
		h_2 marker = (h_2) this.handle;
		try {
			marker.a.m1((float)anchor1.x, (float)anchor1.y);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onIconChanged(Bitmap icon)
	{
		h_2 marker = (h_2) this.handle;
		f.e.b.a.h.i.a descriptor = u.m0(icon);
		try {
			marker.a.j3(descriptor.a);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onInfoAnchorChanged(Scale infoAnchor)
	{
		Point anchor = computeAnchorPoint();
		// Mirrored the same way as the icon anchor, so 0.2 becomes 0.8.
		anchor.y = 1 - anchor.y;
		h_2 marker = (h_2) this.handle;
		try {
			marker.a.l4((float)anchor.x, (float)anchor.y);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onDraggableChanged(boolean isDraggable)
	{
		h_2 marker = (h_2) this.handle;
		try {
			// Each flag value maps to its own call rather than to one call taking the flag.
			if (isDraggable)
				marker.a.m();
			else
				marker.a.s();
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onPositionChanged(LatLng position)
	{
		h_2 marker = (h_2) this.handle;
		com.google.android.gms.maps.model.LatLng googlePosition = GoogleMapAdapter.toGoogleLatLng(position);
		// Null is rejected outside the try, so it surfaces as IllegalArgumentException and never
		// as o.
		if (googlePosition == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		try {
			marker.a.X(googlePosition);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void onTitleChanged(String title)
	{
		h_2 marker = (h_2) this.handle;
		try {
			marker.a.g1(title);
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
}
