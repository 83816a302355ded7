/*
 * Shows a search history entry on the map. The entry's description, plus its attribution when
 * present, becomes an HTML string. showAddress is then called with the entry's coordinates and
 * title.
 */
package app.map.ui;

import com.at.prironor.model.entity.SearchHistoryItem;
import com.at.msa.utils.LatLng;

public final class SearchHistoryShowTask implements Runnable {
    public final SearchHistoryItem item;
    public final SearchDelegate owner;

    public SearchHistoryShowTask(SearchDelegate searchDelegate, SearchHistoryItem searchHistoryItem) {
        this.owner = searchDelegate;
        this.item = searchHistoryItem;
    }

    @Override
    public final void run() {
        SearchDelegate owner = this.owner;
        SearchHistoryItem it = this.item;
        StringBuilder description = new StringBuilder();
        description.append(it.getDescription());
        // A null or empty attribution adds nothing. Otherwise a <br> separates it from the
        // description, as in Park<br>Map data.
        if (!(it.getAttribution() == null || it.getAttribution().isEmpty())) {
            description.append("<br>");
            description.append(it.getAttribution());
        }
        // Latitude and longitude must be non-null, because they are unboxed here.
        owner.activity.getAdditionalInfoDelegate().showAddress(new LatLng(it.getLatitude().doubleValue(), it.getLongitude().doubleValue()), 14.0d, it.getTitle(), description.toString(), null);
        // Location follow is stopped only after showAddress has been called.
        owner.activity.getUserLocationDelegate().stopTrackingLocationFollow();
    }
}
