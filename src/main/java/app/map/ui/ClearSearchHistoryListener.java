/*
 * Dialog click handler that empties the search history table and then switches the search panel to
 * its empty-history message.
 */
package app.map.ui;

import android.content.DialogInterface;

import com.at.prironor.R;
import com.at.prironor.R;

import app.mapdb.MapDatabase;

public final class ClearSearchHistoryListener implements DialogInterface.OnClickListener {
    public final SearchDelegate fragment;

    public ClearSearchHistoryListener(SearchDelegate searchDelegate) {
        this.fragment = searchDelegate;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SearchDelegate searchDelegate = this.fragment;
        // A null where clause with null arguments deletes every row of the table. The clicked
        // button index is not checked.
        MapDatabase.getInstance(searchDelegate.activity).getWritableDatabase().delete("SEARCH_HISTORY_ITEM", (String) null, (String[]) null);
        searchDelegate.showMessage(R.drawable.ic_action_history_dark, R.string.main_activity_search_message_empty_history);
    }
}
