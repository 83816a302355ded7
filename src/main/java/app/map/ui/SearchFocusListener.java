/*
 * A focus listener for search. Gaining focus enters search mode only when the activity's mapLoaded
 * flag is set, and losing focus does nothing.
 */
package app.map.ui;

import android.view.View;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final SearchDelegate owner;

    public SearchFocusListener(SearchDelegate searchDelegate) {
        this.owner = searchDelegate;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchDelegate owner = this.owner;
        if (hasFocus && owner.activity.mapLoaded) {
            owner.enterSearchMode();
        }
    }
}
