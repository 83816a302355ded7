/*
 * Switches the search panel to a list of recent searches from the map database. If the history is
 * empty, it shows an empty-history message instead.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.view.View;

import app.mapdb.MapDatabase;

import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.model.entity.SearchHistoryItem;

import java.util.ArrayList;

public final class HistoryClickListener implements View.OnClickListener {
    public final /* synthetic */ SearchDelegate owner;

    public /* synthetic */ HistoryClickListener(SearchDelegate searchDelegate) {
        this.owner = searchDelegate;
    }

    public final void onClick(View v) {
        SearchDelegate searchDelegate = this.owner;
        // The history is loaded on the click thread each time, so the list reflects the latest
        // saved searches.
        ArrayList<SearchHistoryItem> recentSearchHistory = MapDatabase.getInstance(searchDelegate.activity).getRecentSearchHistory(-1);
        if (recentSearchHistory.size() > 0) {
            searchDelegate.showHistoryMode();
            // The adapter is cleared before adding, so old results or history entries never mix
            // with the new list.
            searchDelegate.resultsAdapter.clear();
            searchDelegate.resultsAdapter.addAll(recentSearchHistory);
            // This hides the history button itself, which SearchListenersRunnable wires to this
            // listener.
            searchDelegate.binding.secondButton.setVisibility(View.GONE);
            // The height update waits for the list's next pre-draw, after the adapter change has
            // been laid out.
            CommonUtils.runAfterPreDraw(searchDelegate.binding.listView, new HeightUpdateRunnable(searchDelegate));
            return;
        }
        searchDelegate.showMessage(R.drawable.ic_action_history_dark, R.string.main_activity_search_message_empty_history);
    }
}
