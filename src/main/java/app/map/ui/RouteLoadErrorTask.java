/*
 * Runnable for the failure path of a remote route load, which resets the panel state and ends by
 * hiding it.
 */
package app.map.ui;

import android.widget.Toast;

import com.at.prironor.R;

/**
 * A remote route could not be loaded: the panel closes, the route marker keeps its icon, and the
 * user is told.
 */
public final class RouteLoadErrorTask implements Runnable {
    public final Exception exception;
    public final MapFragment owner;
    public final String routeMarkerId;
    public final String iconType;
    public final Runnable onDone;

    public RouteLoadErrorTask(Exception exception, MapFragment owner, String routeMarkerId, String iconType, Runnable onDone) {
        this.exception = exception;
        this.owner = owner;
        this.routeMarkerId = routeMarkerId;
        this.iconType = iconType;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        // Clears the route view first, so the panel never shows a half-loaded route while it
        // hides.
        owner.clearRouteView();
        // Passing true together with iconType restores the marker icon for that route type.
        owner.activity.getMapDelegate().setRemoteRouteIcon(true, iconType);
        Toast.makeText(owner.activity, R.string.details_route_loading_error, Toast.LENGTH_LONG).show();
        // onDone is handed to hide wrapped in OptionalRunnable, so it runs as part of hiding the
        // panel.
        owner.hide(new OptionalRunnable(onDone));
    }
}
