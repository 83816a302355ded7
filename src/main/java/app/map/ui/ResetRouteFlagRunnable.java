/*
 * Task that sets the controller's isLoadingRoutes flag back to false when run, for example after a
 * route load finishes.
 */
package app.map.ui;

/**
 * Clears the route updating flag
 */
public final class ResetRouteFlagRunnable implements Runnable {
  public final MapController routeFragment;

  public ResetRouteFlagRunnable(MapController routeFragment) {
    this.routeFragment = routeFragment;
  }

  @Override
  public final void run() {
    MapController routeFragment = this.routeFragment;
    routeFragment.isLoadingRoutes = false;
  }
}
