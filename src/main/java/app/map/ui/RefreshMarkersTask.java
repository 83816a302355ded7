package app.map.ui;

import app.kml.icon.MarkerOverlay;
import app.mapdb.AppPreferences;

import com.at.prironor.model.entity.RouteSearchResult;
import com.at.prironor.model.entity.User;
import com.at.msa.utils.BoundingBox;

import java.util.ArrayList;
import java.util.Iterator;

public final class RefreshMarkersTask implements Runnable {
    public final MapEditDelegate mapEditDelegate;
    public final BoundingBox boundingBox;

    public RefreshMarkersTask(MapEditDelegate mapEditDelegate, BoundingBox boundingBox) {
        this.mapEditDelegate = mapEditDelegate;
        this.boundingBox = boundingBox;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapEditDelegate mapEditDelegate = this.mapEditDelegate;
        BoundingBox boundingBox = this.boundingBox;
        b.v.d.j.f(mapEditDelegate, "this$0");
        // The user is read once, so every marker comparison below matches against the same
        // account.
        User signedInUser = AppPreferences.getSignedInUser(mapEditDelegate.activity);
        b.v.d.j.e(boundingBox, "bbox");
        // With tracking off the fetched routes are dropped and only the loading flag is cleared;
        // with it on, the flag is left as it is here.
        ArrayList<RouteSearchResult> routes = mapEditDelegate.fetchRoutes(boundingBox, false);
        if (mapEditDelegate.trackingEnabled) {
            ArrayList resultsToAdd = new ArrayList();
            ArrayList markersToRemove = new ArrayList();
            // Results that have no marker yet are added
            for (RouteSearchResult routeSearchResult : routes) {
                boolean found = false;
                Iterator<MarkerOverlay> it = mapEditDelegate.visibilityMarkers.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    MarkerOverlay markerOverlay = it.next();
                    b.v.d.j.e(markerOverlay, "marker");
                    b.v.d.j.e(routeSearchResult, "result");
                    if (mapEditDelegate.isMarkerForRouteResult(signedInUser, markerOverlay, routeSearchResult)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    b.v.d.j.e(routeSearchResult, "result");
                    resultsToAdd.add(routeSearchResult);
                }
            }
            // Markers that no longer match any result are removed
            for (MarkerOverlay marker : mapEditDelegate.visibilityMarkers) {
                boolean found = false;
                Iterator<RouteSearchResult> it = routes.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    RouteSearchResult result = it.next();
                    b.v.d.j.e(marker, "marker");
                    b.v.d.j.e(result, "result");
                    if (mapEditDelegate.isMarkerForRouteResult(signedInUser, marker, result)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    b.v.d.j.e(marker, "marker");
                    markersToRemove.add(marker);
                }
            }
            // Markers are only changed on the UI thread: the stale ones are removed first, then
            // ResultsSaveTask adds the new results.
            mapEditDelegate.activity.runOnUiThread(new RemoveMarkersRunnable(markersToRemove, mapEditDelegate, new ResultsSaveTask(mapEditDelegate, resultsToAdd, signedInUser)));
            return;
        }
        mapEditDelegate.isLoadingRoutes = false;
    }
}
