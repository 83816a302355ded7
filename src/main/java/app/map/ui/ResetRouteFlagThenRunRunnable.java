/*
 * Clears the route loading flag and then runs an optional follow-up action.
 */
package app.map.ui;

/**
 * Clears the route updating flag and runs the given action
 */
public final class ResetRouteFlagThenRunRunnable implements Runnable {
  public final MapController routeFragment;
  public final Runnable onDone;

  public ResetRouteFlagThenRunRunnable(MapController routeFragment, Runnable onDone) {
    this.routeFragment = routeFragment;
    this.onDone = onDone;
  }

  @Override
  public final void run() {
    MapController routeFragment = this.routeFragment;
    Runnable onDone = this.onDone;
    // The flag is cleared before onDone runs, so the follow-up sees loading finished and may start
    // another load. A null onDone is skipped.
    routeFragment.isLoadingRoutes = false;
    if (null != onDone) {
      onDone.run();
    }
  }
}
