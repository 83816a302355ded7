/*
 * Switches a header into search mode on click by showing the search field and hiding the filter
 * spinner, title and subtitle. The clicked view itself is ignored. Nothing here restores the
 * earlier state or moves input focus to the field.
 */
package app.map.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

// Switches to search mode
// Displays the search input field and hides spinner, title, and subtitle
public final class SearchModeClickListener implements View.OnClickListener {
    public final EditText searchInput;
    public final Spinner filterSpinner;
    public final TextView titleView;
    public final TextView subtitleView;

    public SearchModeClickListener(EditText searchInput,
                                   Spinner filterSpinner,
                                   TextView titleView,
                                   TextView subtitleView) {
        this.searchInput = searchInput;
        this.filterSpinner = filterSpinner;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public final void onClick(View view) {
        EditText searchInput = this.searchInput;
        Spinner filterSpinner = this.filterSpinner;
        TextView titleView = this.titleView;
        TextView subtitleView = this.subtitleView;
        searchInput.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE removes the three views from the layout and frees their
        // space.
        filterSpinner.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
    }
}
