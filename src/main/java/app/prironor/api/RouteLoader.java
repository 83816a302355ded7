/*
 * Loads a route by id, builds a bounding box over every point in all of its point chunks, and
 * passes both as a pair to the callback on whichever thread calls run.
 */
package app.prironor.api;

import android.content.Context;

import com.at.prironor.model.entity.Route;
import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.GeoPoint;

import java.util.ArrayList;

public final class RouteLoader implements Runnable {
    public final Context context;
    public final String routeId;
    public final ResultCallback<kotlin.Pair<Route, BoundingBox>> callback;

    public RouteLoader(Context c, String routeId, ResultCallback<kotlin.Pair<Route, BoundingBox>> callback) {
        this.context = c;
        this.routeId = routeId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Route route = PrironorApi.getRoute(context, Route.Source.PRIRONOR, routeId);
        BoundingBox.Builder boundingBox = new BoundingBox.Builder();
        // Points are a list of lists, and both levels are walked, so the box covers the whole
        // route however it is chunked.
        for (ArrayList<GeoPoint> chunk : route.getPoints()) {
            for (GeoPoint p : chunk) {
                boundingBox.include(p.latLng);
            }
        }
        kotlin.Pair<Route, BoundingBox> result = new kotlin.Pair<>(route, boundingBox.build());
        callback.onResult(result);
    }
}
