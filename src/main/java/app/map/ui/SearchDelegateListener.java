/*
 * Adapter listener that only holds the SearchDelegate it reports to and declares no methods of its
 * own.
 */
package app.map.ui;

import app.gallery.SearchSuggestionAdapter;

public class SearchDelegateListener implements SearchSuggestionAdapter.SearchListener {
    public final SearchDelegate searchDelegate;

    public SearchDelegateListener(SearchDelegate delegate) {
        searchDelegate = delegate;
    }
}
