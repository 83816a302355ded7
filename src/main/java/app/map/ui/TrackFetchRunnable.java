/*
 * Reads the stored track points on the thread that runs this task and then passes them to a
 * tracking update on the UI thread.
 */
package app.map.ui;

import com.at.prironor.service.TrackingService;
import com.at.msa.utils.GeoPoint;

import java.util.ArrayList;

public final class TrackFetchRunnable implements Runnable {
  public final MapController routeFragment;
  public final Runnable onDone;

  public TrackFetchRunnable(MapController routeFragment, Runnable onDone) {
    this.routeFragment = routeFragment;
    this.onDone = onDone;
  }

  @Override
  public final void run() {
    MapController routeFragment = this.routeFragment;
    Runnable onDone = this.onDone;

    ArrayList<ArrayList<GeoPoint>> latLngList = TrackingService.readTrackPoints(routeFragment.activity);
    ArrayList<ArrayList<GeoPoint>> tracks = latLngList;

    // The tracks and the optional completion callback are passed to TrackingUpdateTask, which runs
    // on the UI thread so it can touch views.
    routeFragment.activity.runOnUiThread(new TrackingUpdateTask(routeFragment, tracks, onDone));

  }
}
