/*
 * Click handler for one row of the route search results: it looks up the result stored at its
 * fixed position in the adapter's list and passes it to the adapter's listener as a
 * RouteSearchResult.
 */
package app.gallery;

import android.view.View;

import com.at.prironor.model.entity.RouteSearchResult;

public final class ResultClickListener implements View.OnClickListener {
    public final RouteSearchResultsAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        RouteSearchResultsAdapter routeSearchResultsAdapter = this.adapter;
        int position = this.position;
        RouteSearchResultsAdapter.RouteSearchListener routeSearchListener = routeSearchResultsAdapter.listener;
        // The position is captured when the listener is made, so it must still be a valid index
        // when the click arrives.
        Object result = routeSearchResultsAdapter.results.get(position);
        routeSearchListener.onRouteSelected((RouteSearchResult) result);
    }

    public ResultClickListener(RouteSearchResultsAdapter routeSearchResultsAdapter, int position) {
        this.adapter = routeSearchResultsAdapter;
        this.position = position;
    }
}
