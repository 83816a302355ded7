/*
 * When run, calls MapFragment.hide$default on the held fragment with the arguments 0L, null and 3.
 */
package app.map.ui;

public final class MapRefreshRunnable implements Runnable {
  public final MapFragment mapFragment;

  public MapRefreshRunnable(MapFragment mapFragment) {
    this.mapFragment = mapFragment;
  }

  @Override
  public final void run() {
    final MapFragment mapFragment = this.mapFragment;
    MapFragment.hide$default(mapFragment, 0L, null,3);
  }
}
