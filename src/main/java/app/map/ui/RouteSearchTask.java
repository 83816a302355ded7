/*
 * Fetches the routes inside a bounding box and hands the result list to ShowSearchResultsTask on
 * the UI thread.
 */
package app.map.ui;

import com.at.prironor.model.entity.RouteSearchResult;
import com.at.msa.utils.BoundingBox;

import java.util.ArrayList;

public final class RouteSearchTask implements Runnable {
    public final BoundingBox bbox;
    public final MapController delegate;

    public RouteSearchTask(MapController mapEditDelegate, BoundingBox boundingBox) {
        this.delegate = mapEditDelegate;
        this.bbox = boundingBox;
    }

    @Override
    public final void run() {
        MapController mapEditDelegate = this.delegate;
        BoundingBox boundingBox = this.bbox;
        // fetchRoutes runs on whatever thread runs this task. Only the display step is moved to
        // the UI thread.
        ArrayList<RouteSearchResult> fetchRoutes = mapEditDelegate.fetchRoutes(boundingBox, true);
        mapEditDelegate.activity.runOnUiThread(new ShowSearchResultsTask(fetchRoutes, mapEditDelegate));
    }
}
