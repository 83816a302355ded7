/*
 * Draws each path of a multi-line overlay as its own Google Maps polyline and keeps those
 * polylines as a list in handle. Property callbacks loop over the whole list, so every line
 * changes together. When paths change and the count is the same, points are replaced in place by
 * index. When the count differs, all old polylines are removed from the map and a fresh set is
 * built from one shared options object, each tagged with the overlay's id.
 */
package app.map.overlay3;

import android.graphics.Color;

import app.kml.icon.MultiPolylineOverlay;
import app.map.convert.GoogleMapAdapter;
import app.doc.util.Utils;
import com.at.msa.utils.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Each path has its own polyline. handle holds an ArrayList<Polyline> in the same order as paths.
 */
public class MultiPolygon extends MultiPolylineOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		for (Polyline polyline: (ArrayList<Polyline>) this.handle) {
			polyline.setVisible(isVisible);
		}
	}
	@Override
	public void onZIndexChanged(int zIndex)
	{
		for (Polyline polyline: (ArrayList<Polyline>) this.handle) {
			polyline.setZIndex(zIndex);
		}
	}
	
	@Override
	public void onWidthChanged(Integer width)
	{
		for (Polyline polyline: (ArrayList<Polyline>) this.handle) {
			polyline.setColor(width == null ? Color.BLACK : width);
		}
	}
	
	@Override
	public void onPathsChanged(ArrayList<ArrayList<GeoPoint>> paths)
	{
		ArrayList<Polyline> handles = (ArrayList<Polyline>) this.handle;
		// Equal sizes let index i of paths map onto index i of handles; for example, three new
		// paths update the three existing lines without recreating them.
		if (paths.size() == handles.size()) {
			for (int i = 0; i < paths.size(); i++) {
				Polyline polyline = handles.get(i);
				ArrayList<LatLng> points = GoogleMapAdapter.toGoogleLatLngsFromGeoPoints(paths.get(i));
				Utils.checkNotNull(points, "points must not be null");
				polyline.setPoints(points);
			}
		}
		else {
			// The number of paths changed, so the polylines are recreated
			this.paths = paths;
			GoogleMapAdapter v = (GoogleMapAdapter)this.map;
			for (Polyline polyline: (ArrayList<Polyline>) this.handle)
				polyline.remove();
			PolylineOptions opt = GoogleMapAdapter.toCircleOptions(this);
			ArrayList<Polyline> handles2 = new ArrayList<>();
			for (ArrayList<GeoPoint> path: paths) {
				// One options object is reused for every path, so its point list is cleared first;
				// without this, each new polyline would also contain the points of all earlier
				// paths.
				opt.getPoints().clear();
				opt.addAll(GoogleMapAdapter.toGoogleLatLngsFromGeoPoints(path));
				Polyline polyline = v.map.addPolyline(opt);
				// Every line carries the same overlay id as its tag, so all of them share one
				// identifier on the map.
				polyline.setTag(this.id);
				handles2.add(polyline);
			}
			// handle is swapped only after every new line has been added, so the list always stays
			// index-aligned with paths.
			this.handle = handles2;
		}
	}
	
	@Override
	public void onOpacityChanged(Double opacity)
	{
		for (Polyline polyline: (ArrayList<Polyline>) this.handle) {
			polyline.setWidth(opacity == null ? 0 : opacity.floatValue());
		}
	}
}
