/*
 * Fetches route results inside a bounding box and, while tracking is on, matches them against the
 * markers in visibilityMarkers. Results with no matching marker are collected for adding, and
 * markers that match no result are collected for removal. Both lists go to the UI thread as a
 * RemoveMarkersRunnable, which is handed a ResultsSaveTask holding the additions. Matching is
 * decided by isMarkerForRouteResult for the signed-in user.
 */
package app.map.ui;

import app.kml.icon.MarkerOverlay;
import app.mapdb.AppPreferences;

import com.at.prironor.model.entity.RouteSearchResult;
import com.at.prironor.model.entity.User;
import com.at.msa.utils.BoundingBox;

import java.util.ArrayList;
import java.util.Iterator;

public final class RefreshMarkersTask implements Runnable {
    public final MapController mapEditDelegate;
    public final BoundingBox boundingBox;

    public RefreshMarkersTask(MapController mapEditDelegate, BoundingBox boundingBox) {
        this.mapEditDelegate = mapEditDelegate;
        this.boundingBox = boundingBox;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapController mapEditDelegate = this.mapEditDelegate;
        BoundingBox boundingBox = this.boundingBox;
        User signedInUser = AppPreferences.getSignedInUser(mapEditDelegate.activity);
        ArrayList<RouteSearchResult> routes = mapEditDelegate.fetchRoutes(boundingBox, false);
        // Routes are fetched even when tracking is off, but are then discarded and only
        // isLoadingRoutes is cleared; on the tracking path this task leaves that flag unchanged.
        if (mapEditDelegate.trackingEnabled) {
            // Example: results A and B with markers for B and C give resultsToAdd [A] and
            // markersToRemove [C]; every result is compared with every marker in both directions,
            // so the cost grows with results times markers.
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
                    if (mapEditDelegate.isMarkerForRouteResult(signedInUser, markerOverlay, routeSearchResult)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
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
                    if (mapEditDelegate.isMarkerForRouteResult(signedInUser, marker, result)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    markersToRemove.add(marker);
                }
            }
            // Marker removal runs on the UI thread; ResultsSaveTask is passed into
            // RemoveMarkersRunnable rather than posted on its own.
            mapEditDelegate.activity.runOnUiThread(new RemoveMarkersRunnable(markersToRemove, mapEditDelegate, new ResultsSaveTask(mapEditDelegate, resultsToAdd, signedInUser)));
            return;
        }
        mapEditDelegate.isLoadingRoutes = false;
    }
}
