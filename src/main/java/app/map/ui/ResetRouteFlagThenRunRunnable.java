package app.map.ui;

/**
 * Clears the route updating flag and runs the given action
 */
public final class ResetRouteFlagThenRunRunnable implements Runnable {
  public final MapEditDelegate routeFragment;
  public final Runnable onDone;

  public ResetRouteFlagThenRunRunnable(MapEditDelegate routeFragment, Runnable onDone) {
    this.routeFragment = routeFragment;
    this.onDone = onDone;
  }

  @Override
  public final void run() {
    MapEditDelegate routeFragment = this.routeFragment;
    Runnable onDone = this.onDone;
    // The flag is cleared before onDone runs, so onDone sees the route as no longer updating; a
    // null onDone is skipped.
    routeFragment.routeUpdating = false;
    if (null != onDone) {
      onDone.run();
    }
  }
}
