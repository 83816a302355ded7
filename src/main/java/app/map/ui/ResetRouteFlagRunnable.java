package app.map.ui;

/**
 * Clears the route updating flag
 */
public final class ResetRouteFlagRunnable implements Runnable {
  public final MapEditDelegate routeFragment;

  public ResetRouteFlagRunnable(MapEditDelegate routeFragment) {
    this.routeFragment = routeFragment;
  }

  /**
   * Clears only the flag; no other route state is touched and no callback runs.
   */
  @Override
  public final void run() {
    MapEditDelegate routeFragment = this.routeFragment;
    routeFragment.routeUpdating = false;
  }
}
