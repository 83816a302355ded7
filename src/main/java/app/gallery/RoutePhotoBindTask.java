/*
 * Starts loading a route photo for a search result row: it reads the avatar view's current size,
 * switches the row to its loading state, and launches PhotoDownloadTask on a new thread, which
 * later posts the result back.
 */
package app.gallery;

import android.view.View;
import com.at.prironor.model.entity.RouteSearchResult;

public final class RoutePhotoBindTask implements Runnable {
    public final RouteSearchResultsAdapter.SearchResultViewHolder holder;
    public final RouteSearchResult searchResult;

    public RoutePhotoBindTask(RouteSearchResultsAdapter.SearchResultViewHolder searchResultViewHolder, RouteSearchResult routeSearchResult) {
        this.holder = searchResultViewHolder;
        this.searchResult = routeSearchResult;
    }

    @Override
    public final void run() {
        RouteSearchResultsAdapter.SearchResultViewHolder searchResultViewHolder = this.holder;
        RouteSearchResult routeSearchResult = this.searchResult;
        // Size is read when this runs, so a view not yet laid out reports 0 and those zeros go
        // into the URL.
        int width = searchResultViewHolder.ui.avatarImage.getWidth();
        int height = searchResultViewHolder.ui.avatarImage.getHeight();
        String photoUrl = routeSearchResult.getPhotoUrl();
        searchResultViewHolder.ui.loadingBar.setVisibility(View.VISIBLE);
        searchResultViewHolder.ui.avatarImage.setVisibility(View.GONE);
        // Clearing the bitmap keeps the previous image from showing while the new one loads.
        searchResultViewHolder.ui.avatarImage.setImageBitmap(null);
        new Thread(new PhotoDownloadTask(photoUrl, width, height, searchResultViewHolder)).start();
    }
}
