package app.map.overlay3;


import app.kml.icon.TweenState;

import com.google.android.gms.maps.model.TileOverlay;

/**
 * Starts and stops the TileOverlay held in tag rather than handle. RemoteException is rethrown
 * wrapped in RuntimeRemoteException.
 */
public class OverlayGroup extends TweenState
{
	@Override
	public void start()
	{
		TileOverlay overlay = (TileOverlay) this.tag;
		overlay.clearTileCache();
	}
	
	@Override
	public void stop()
	{
		TileOverlay overlay = (TileOverlay) this.tag;
		overlay.remove();
	}
}
