/*
 * Wires the search panel's views to their listeners: result clicks, scroll shadow, clearing
 * history, showing history, the coordinate card and search-field focus. Each listener gets the
 * same SearchDelegate.
 */
package app.map.ui;

public final class SearchListenersRunnable implements Runnable {
    public final /* synthetic */ SearchDelegate owner;

    public /* synthetic */ SearchListenersRunnable(SearchDelegate searchDelegate) {
        this.owner = searchDelegate;
    }

    public final void run() {
        SearchDelegate searchDelegate = this.owner;
        searchDelegate.binding.listView.setOnItemClickListener(new SearchResultItemClickListener(searchDelegate));
        // The scroll listener is added, not replaced, so running this task twice would register
        // two shadow listeners. The setter-based listeners would simply be replaced.
        searchDelegate.binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollShadowListener(searchDelegate));
        searchDelegate.binding.firstButton.setOnClickListener(new ClearHistoryClickListener(searchDelegate));
        searchDelegate.binding.secondButton.setOnClickListener(new HistoryClickListener(searchDelegate));
        searchDelegate.binding.cardView.setOnClickListener(new GpsCoordinateClickListener(searchDelegate));
        searchDelegate.searchEditText.setOnFocusChangeListener(new SearchFocusListener(searchDelegate));
    }
}
