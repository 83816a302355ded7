/*
 * Click handler for one row of AppListAdapter's list. The row container's tag holds the row's
 * position, and the intent at that position in adapter.intents is passed to the adapter's
 * listener.
 */
package app.trek.dialog;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

public final class ListItemClickListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final ViewGroup container;
    public ListItemClickListener(AppListAdapter adapter, ViewGroup container) {
        this.adapter = adapter;
        this.container = container;
    }

    public final void onClick(View view) {
        final AppListAdapter adapter = this.adapter;
        final ViewGroup container = this.container;
        Objects.requireNonNull(adapter);
        // The tag must be an Integer set for this row; a null tag fails on unboxing.
        int position = (Integer)container.getTag();
        AppListAdapter.OnAppSelectedListener listener = adapter.listener;
        if (listener != null) {
            listener.onAppSelected(adapter.intents.get(position));
        }
    }
}
