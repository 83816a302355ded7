/*
 * Runnable scheduled from text edits; it decides between coordinate mode and place search from the
 * text as it is when run.
 */
package app.map.ui;

import android.text.Editable;

import app.cache.tile.Coordinate;

/**
 * Searches the typed text once typing has paused: a coordinate is shown on the coordinate card,
 * other text is sent to the place suggestions.
 */
public final class SearchTextRunnable implements Runnable {
    public final SearchDelegate owner;
    public final Editable text;

    public SearchTextRunnable(SearchDelegate owner, Editable text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        // The Editable is read at run time rather than when the runnable was made, so later edits
        // are included.
        String query = text.toString();
        Coordinate coordinate = Coordinate.parse(query);
        if (coordinate != null) {
            owner.showSearchResultsMode();
            // The parsed coordinate is kept as the card's tag so later handlers can read it from
            // the view.
            owner.binding.cardView.setTag(coordinate);
        } else if (query.length() > 0) {
            // The spinner is shown before the filter starts, since Filter.filter finishes
            // asynchronously.
            owner.binding.spinner.setVisibility(android.view.View.VISIBLE);
            owner.resultsAdapter.getFilter().filter(query);
        }
    }
}
