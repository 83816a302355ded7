/*
 * Starts a route search for one bounding box on a new background thread each time it runs, so the
 * caller never waits for the search.
 */
package app.map.ui;

import com.at.msa.utils.BoundingBox;

public final class BoundingBoxRunnable implements Runnable {
  public final MapController routeFragment;
  public final BoundingBox bbox;
  public BoundingBoxRunnable(MapController routeFragment, BoundingBox bbox) {
    this.routeFragment = routeFragment;
    this.bbox = bbox;
  }

  @Override
  public final void run() {
    MapController r = this.routeFragment;
    BoundingBox b = this.bbox;
    new Thread(new RouteSearchTask(r,b)).start();
  }
}
