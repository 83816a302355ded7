/*
 * Defers a call to openRouteMarker with a fixed marker id and completion callback, so opening the
 * marker can be posted as a task instead of called directly.
 */
package app.map.ui;

/**
 * Runs the route marker action of the map fragment
 */
public final class RouteMarkerRunnable implements Runnable {
  public final MapFragment mapFragment;
  public final String routeMarkerId;
  public final Runnable onDone;

  public RouteMarkerRunnable(MapFragment mapFragment, String routeMarkerId, Runnable onDone) {
    this.mapFragment = mapFragment;
    this.routeMarkerId = routeMarkerId;
    this.onDone = onDone;
  }

  @Override
  public final void run() {
    final MapFragment mapFragment = this.mapFragment;
    final String routeMarkerId = this.routeMarkerId;
    final Runnable onDone = this.onDone;

    // The id and callback are passed through unchanged, and any handling of an unknown id or a
    // null callback happens inside openRouteMarker.
    mapFragment.openRouteMarker(routeMarkerId, onDone);
  }
}
