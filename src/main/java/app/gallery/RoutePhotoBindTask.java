package app.gallery;

import com.at.prironor.model.entity.RouteSearchResult;

/**
 * Shows the spinner, hides and clears the image, then downloads on a new thread at the image
 * view's current size.
 */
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
        // Width and height are 0 if the view has not been laid out yet.
        int width = searchResultViewHolder.ui.photoImageView.getWidth();
        int height = searchResultViewHolder.ui.photoImageView.getHeight();
        String photoUrl = routeSearchResult.getPhotoUrl();
        // 0 is View.VISIBLE and 8 is View.GONE.
        searchResultViewHolder.ui.loadingIndicator.setVisibility(0);
        searchResultViewHolder.ui.photoImageView.setVisibility(8);
        searchResultViewHolder.ui.photoImageView.setImageBitmap(null);
        new Thread(new PhotoDownloadTask(photoUrl, width, height, searchResultViewHolder)).start();
    }
}
