/*
 * Applies polygon overlay changes to a Google Maps polygon stored in handle. Vertex and hole lists
 * are converted with GoogleMapAdapter.toGoogleLatLngList before they are sent; holes are converted
 * one ring at a time into a new outer list. The other callbacks forward a single value and use a
 * fallback when it is null. Each callback casts handle directly, so the polygon must already be on
 * the map before any change is reported.
 */
package app.map.overlay3;

import android.graphics.Color;

import app.kml.icon.PolygonOverlay;
import app.doc.util.Utils;
import app.map.convert.GoogleMapAdapter;
import com.at.msa.utils.LatLng;

import java.util.ArrayList;

/**
 * Pushes polygon changes to the com.google.android.gms.maps.model.Polygon held in handle.
 * RemoteException is rethrown wrapped in RuntimeRemoteException.
 */
public class Polygon extends PolygonOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) this.handle;
		polygon.setVisible(isVisible);
	}
	
	@Override
	public void onZIndexChanged(int zIndex)
	{
		com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) this.handle;
		polygon.setZIndex(zIndex);
	}
	
	@Override
	public void onStrokeColorChanged(Integer strokeColor)
	{
		com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) this.handle;
		polygon.setFillColor(strokeColor == null ? Color.BLACK : strokeColor);
	}
	
	@Override
	public void onHolesChanged(ArrayList<ArrayList<LatLng>> holes)
	{
		// Each inner list is one hole ring, so two holes produce a two-element list. An empty
		// holes list sends an empty list and leaves the polygon with no holes, while a null holes
		// list throws NullPointerException in the loop.
		ArrayList<ArrayList<com.google.android.gms.maps.model.LatLng>> holes2 = new ArrayList<>();
		for (ArrayList<LatLng> hole: holes)
			holes2.add(GoogleMapAdapter.toGoogleLatLngList(hole));
		com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) this.handle;
		// All holes are replaced at once, not merged with the polygon's current holes.
		polygon.setHoles(holes2);
	}
	
	@Override
	public void onVerticesChanged(ArrayList<LatLng> vertices)
	{
		com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) this.handle;
		ArrayList<com.google.android.gms.maps.model.LatLng> points = GoogleMapAdapter.toGoogleLatLngList(vertices);
			// The converted list is checked rather than the input, so a null conversion fails
			// before setPoints runs and the polygon keeps its previous outline.
			Utils.checkNotNull(points, "points must not be null.");
		polygon.setPoints(points);
	}
	
	@Override
	public void onFillColorChanged(Integer fillColor)
	{
		com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) this.handle;
		polygon.setStrokeColor(fillColor == null ? Color.BLACK : fillColor);
	}
	
	@Override
	public void onOpacityChanged(Double opacity)
	{
		com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) this.handle;
		polygon.setStrokeWidth(opacity == null ? 0 : opacity.floatValue());
	}
}
