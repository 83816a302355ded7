package app.map.overlay3;

import android.os.RemoteException;

import app.kml.icon.TweenState;

import f.e.b.a.h.i.o;
import f.e.b.a.h.i.q;

/**
 * Starts and stops the q held in tag rather than handle. RemoteException is rethrown wrapped in o.
 */
public class OverlayGroup extends TweenState
{
	@Override
	public void start()
	{
		q overlay = (q) this.tag;
		try {
			overlay.a.b();
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
	
	@Override
	public void stop()
	{
		q overlay = (q) this.tag;
		try {
			overlay.a.e();
		} catch (RemoteException e) {
			throw new o(e);
		}
	}
}
