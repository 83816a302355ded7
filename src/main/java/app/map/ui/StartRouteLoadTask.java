/*
 * Marks the fragment's sheet as visible and collapsed, then loads a route on a new thread by
 * running RouteLoadTask2 with the source, id, completion runnable, marker id and icon type.
 */
package app.map.ui;

import com.at.prironor.model.entity.Route;

public final class StartRouteLoadTask implements Runnable {
    public final MapFragment mapFragment;
    public final Route.Source source;
    public final String id;
    public final Runnable onDone;
    public final String routeMarkerId;
    public final String iconType;

    public StartRouteLoadTask(MapFragment mapFragment, Route.Source source, String id, Runnable runnable, String routeMarkerId, String iconType) {
        this.mapFragment = mapFragment;
        this.source = source;
        this.id = id;
        this.onDone = runnable;
        this.routeMarkerId = routeMarkerId;
        this.iconType = iconType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        Route.Source source = this.source;
        String id = this.id;
        Runnable runnable = this.onDone;
        String routeMarkerId = this.routeMarkerId;
        String iconType = this.iconType;
        // Set before the thread starts, so the state is already in place whenever the load's work
        // begins; each run starts another thread.
        mapFragment.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
        new Thread(new RouteLoadTask2(mapFragment, source, id, runnable, routeMarkerId, iconType)).start();
    }
}
