/*
 * Fetches one route by source and id and passes it to showRoute together with onDone. Any
 * exception is printed and handed to RouteLoadErrorTask on the UI thread, along with the marker
 * id, icon type and onDone.
 */
package app.map.ui;

import com.at.prironor.model.entity.Route;

import app.prironor.api.PrironorApi;

// Loads a route by id from the given source and shows it
// Shows an error on the UI thread if loading fails
public final class RouteLoadTask2 implements Runnable {
    public final MapFragment mapFragment;
    public final Route.Source source;
    public final String routeId;
    public final Runnable onDone;
    public final String routeMarkerId;
    public final String iconType;

    public RouteLoadTask2(MapFragment mapFragment, Route.Source source, String id, Runnable onDone, String routeMarkerId, String iconType) {
        this.mapFragment = mapFragment;
        this.source = source;
        this.routeId = id;
        this.onDone = onDone;
        this.routeMarkerId = routeMarkerId;
        this.iconType = iconType;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        Route.Source source = this.source;
        String routeId = this.routeId;
        Runnable onDone = this.onDone;
        String routeMarkerId = this.routeMarkerId;
        String iconType = this.iconType;
        try {
            // Fetching and showing happen in one statement, so if either throws, nothing is shown
            // and the error task takes over.
            mapFragment.showRoute(PrironorApi.ApiClient.getRoute(mapFragment.activity, source, routeId), null, onDone);
        } catch (Exception e) {
            e.printStackTrace();
            mapFragment.activity.runOnUiThread(new RouteLoadErrorTask(e, mapFragment, routeMarkerId, iconType, onDone));
        }
    }

}
