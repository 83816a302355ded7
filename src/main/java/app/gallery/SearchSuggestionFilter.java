/*
 * Runs the place search for SearchSuggestionAdapter: Android calls performFiltering on a worker
 * thread to gather results and publishResults on the main thread to show them. Results combine
 * stored search history, the adapter's geocoder suggestions and, when an engine is set,
 * three-word-address suggestions. Publishing refills the adapter and switches the search panel's
 * views through the adapter's listener, which must be a SearchDelegateListener.
 */
package app.gallery;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Filter;

import com.at.prironor.R;
import com.google.android.material.card.MaterialCardView;
import com.what3words.javasdk.AutosuggestOptions;
import com.what3words.javasdk.Coordinates;
import com.what3words.javasdk.Suggestion;

import app.map.ui.HeightUpdateRunnable;
import app.map.ui.SearchDelegateListener;
import app.mapdb.MapDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionFilter extends Filter {

    private final SearchSuggestionAdapter adapter;

    public SearchSuggestionFilter(SearchSuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // Recorded before the slow requests so publishResults can tell whether a newer query
        // arrived meanwhile.
        adapter.lastQuery = constraint;

        if (constraint != null) {
            ArrayList<Object> searchResults = new ArrayList<>();
            if (shared.utils.CommonUtils.isNetworkAvailable(adapter.getContext())) {
                // A stored preference wins; otherwise the default switches to the other base URL
                // once the adapter has recorded a failure.
                String url = PreferenceManager.getDefaultSharedPreferences(adapter.getContext()).getString("PLACE_SEARCH_BASE_URL", adapter.fallbackUsed ? "https://photon.komoot.de" :
                        "https://photon.geocoder.example");
                ArrayList<SearchSuggestionAdapter.SuggestionItem> onlineResults =
                        adapter.fetchSuggestions(url, constraint.toString());
                // With geocoder hits only the first history match is put in front; with none, up
                // to six history matches stand in, as they also do offline.
                if (onlineResults.isEmpty()) {
                    searchResults.addAll(MapDatabase.getInstance(adapter.getContext())
                            .searchHistory(constraint.toString(), 6));
                } else {
                    searchResults.addAll(onlineResults);
                    searchResults.addAll(0, MapDatabase.getInstance(adapter.getContext())
                            .searchHistory(constraint.toString(), 1));
                }
            } else {
                searchResults.addAll(0, MapDatabase.getInstance(adapter.getContext())
                        .searchHistory(constraint.toString(), 6));
            }
            // Three-word suggestions go after everything else, focused on the center of
            // searchBounds; if the call fails only those entries are lost.
            if (adapter.engine != null) {
                try {
                    Coordinates coordinates = new Coordinates(
                            adapter.searchBounds.getCenter().latitude,
                            adapter.searchBounds.getCenter().longitude
                    );
                    List<Suggestion> onlineResults = adapter.engine
                            .autosuggest(constraint.toString(), AutosuggestOptions.focus(coordinates));
                    searchResults.addAll(onlineResults);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = searchResults;
            filterResults.count = searchResults.size();
            return filterResults;
        } else {
            // With a null constraint lastQuery is null too, so publishResults returns before
            // touching the adapter.
            return null;
        }
    }

    @Override
    public void publishResults(CharSequence constraint,
                               FilterResults filterResults) {
        // Stale results are dropped: e.g. results for "ber" arriving after "berl" was typed no
        // longer equal lastQuery and are ignored.
        if (adapter.listener == null ||
                adapter.lastQuery == null ||
                !adapter.lastQuery.equals(constraint)) {
            return;
        }
        if (filterResults != null) {
            if (filterResults.count > 0) {
                adapter.clear();
                // Replaces the list contents wholesale before switching the panel to the results
                // view.
                adapter.addAll((ArrayList<Object>) filterResults.values);
                adapter.notifyDataSetChanged();
                SearchDelegateListener listener =
                        (SearchDelegateListener) adapter.listener;
                listener.searchDelegate.binding.spinner.setVisibility(View.GONE);
                ((MaterialCardView) listener.searchDelegate.binding.titleText.getParent())
                        .setVisibility(View.GONE);
                listener.searchDelegate.binding.cardView.setVisibility(View.GONE);
                ((MaterialCardView) listener.searchDelegate.binding.listView.getParent().getParent())
                        .setVisibility(View.VISIBLE);
                listener.searchDelegate.binding.bodyPanel.setVisibility(View.GONE);
                listener.searchDelegate.binding.statusText.setText(R.string.main_activity_search_results_title_bar_title_results);
                // The height update is deferred to the list view's pre-draw, after the new rows
                // were added above.
                shared.utils.CommonUtils.runAfterPreDraw(listener.searchDelegate.binding.listView, new HeightUpdateRunnable(listener.searchDelegate));
            } else {
                adapter.clear();
                adapter.notifyDataSetChanged();
                SearchDelegateListener listener =
                        (SearchDelegateListener) adapter.listener;
                listener.searchDelegate.showMessage(R.drawable.ic_map_marker_question_dark,
                        R.string.main_activity_search_message_no_result);
            }
        } else {
            // Null results are reported as missing network access, while an empty list means no
            // place matched.
            adapter.clear();
            adapter.notifyDataSetChanged();
            SearchDelegateListener listener =
                    (SearchDelegateListener) adapter.listener;
            listener.searchDelegate.showMessage(R.drawable.ic_map_marker_question_dark,
                    R.string.main_activity_search_message_no_internet_access);
        }
    }
}
