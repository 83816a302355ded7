/*
 * Reads the saved track points, unbinds from the tracking service and hands the tracks to the map
 * delegate on the UI thread.
 */
package app.map.ui;

import android.content.ServiceConnection;

import com.at.prironor.service.TrackingService;
import com.at.msa.utils.GeoPoint;

import java.util.ArrayList;

public final class ServiceUnbindRunnable implements Runnable {
  public final TrackingService service;
  public final MapPresenter trackingFragment;
  public final ServiceConnection connection;

  public ServiceUnbindRunnable(TrackingService service, MapPresenter fragment,
   ServiceConnection connection) {
    this.service = service;
    this.trackingFragment = fragment;
    this.connection = connection;
  }

  @Override
  public final void run() {
    TrackingService service = this.service;
    MapPresenter fragment = this.trackingFragment;
    ServiceConnection connection = this.connection;

    ArrayList<ArrayList<GeoPoint>> tracks;
    // The read holds the service's monitor, so it cannot interleave with other code synchronized
    // on the same service instance.
    synchronized (service) {
      tracks = TrackingService.readTrackPoints(service.getApplicationContext());
    }
    // Unbinding happens after the tracks are read, so the service stays bound for the whole read.
    fragment.activity.getApplicationContext().unbindService(connection);
    // No completion callback is passed, and the update runs on the UI thread.
    fragment.activity.runOnUiThread(new TrackingUpdateTask(fragment.activity.getMapDelegate(), tracks, null));
  }
}
