package app.map.overlay3;

import android.graphics.Color;
import android.os.RemoteException;

import app.kml.icon.MultiPolylineOverlay;
import app.map.convert.GoogleMapAdapter;
import app.geo.Preconditions;
import com.at.msa.utils.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

import f.e.b.a.h.i.m;
import f.e.b.a.h.i.n;
import f.e.b.a.h.i.o;

import java.util.ArrayList;

/**
 * Each path has its own polyline. handle holds an ArrayList<m> in the same order as paths.
 */
public class MultiPolygon extends MultiPolylineOverlay
{
	@Override
	public void onVisibleChanged(boolean isVisible)
	{
		for (m polyline: (ArrayList<m>) this.handle) {
			try {
				polyline.a.e0(isVisible);
			} catch (RemoteException e) {
				throw new o(e);
			}
		}
	}
	@Override
	public void onZIndexChanged(int zIndex)
	{
		for (m polyline: (ArrayList<m>) this.handle) {
			try {
				polyline.a.N4(zIndex);
			} catch (RemoteException e) {
				throw new o(e);
			}
		}
	}
	
	@Override
	public void onWidthChanged(Integer width)
	{
		for (m polyline: (ArrayList<m>) this.handle) {
			try {
				polyline.a.b0(width == null ? Color.BLACK : width);
			} catch (RemoteException e) {
				throw new o(e);
			}
		}
	}
	
	@Override
	public void onPathsChanged(ArrayList<ArrayList<GeoPoint>> paths)
	{
		ArrayList<m> handles = (ArrayList<m>) this.handle;
		// When the counts match, each polyline takes the points of the path at the same index and
		// is updated in place.
		if (paths.size() == handles.size()) {
			for (int i = 0; i < paths.size(); i++) {
				m polyline = handles.get(i);
				ArrayList<LatLng> points = GoogleMapAdapter.toGoogleLatLngsFromGeoPoints(paths.get(i));
				Preconditions.checkNotNull(points, "points must not be null");
				try {
					polyline.a.Z(points);
				} catch (RemoteException e) {
					throw new o(e);
				}
			}
		}
		else {
			// The number of paths changed, so the polylines are recreated
			this.paths = paths;
			GoogleMapAdapter v = (GoogleMapAdapter)this.map;
			for (m polyline: (ArrayList<m>) this.handle)
				polyline.a();
			n opt = GoogleMapAdapter.toCircleOptions(this);
			ArrayList<m> handles2 = new ArrayList<>();
			for (ArrayList<GeoPoint> path: paths) {
				// One options object serves every path, so it is cleared before each path's points
				// are set.
				opt.i.clear();
				opt.g(GoogleMapAdapter.toGoogleLatLngsFromGeoPoints(path));
				m polyline = v.map.b(opt);
				polyline.b(this.id);
				handles2.add(polyline);
			}
			// handle is replaced only after every new polyline exists. An empty paths list leaves
			// it as an empty list.
			this.handle = handles2;
		}
	}
	
	@Override
	public void onOpacityChanged(Double opacity)
	{
		for (m polyline: (ArrayList<m>) this.handle) {
			try {
				polyline.a.g5(opacity == null ? 0 : opacity.floatValue());
			} catch (RemoteException e) {
				throw new o(e);
			}
		}
	}
}
