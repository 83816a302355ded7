/*
 * Replaces the contents of an OverlayMapSourcesFragment's adapter with a new list and switches the
 * fragment from its loading or empty state to showing that list. It touches the fragment's views
 * directly, so it has to run on the UI thread.
 */
package app.ui.callbacks;

import android.view.View;

import java.util.ArrayList;

/**
 * A task that updates the list of map sources
 */
public final class ListUpdateRunnable implements Runnable {
    /**
     * The fragment view
     */
    public final OverlayMapSourcesFragment fragment;
    /**
     * The new items list
     */
    public final ArrayList items;

    /**
     * The default constructor
     *
     * @param fragment The fragment view
     * @param items The new items list
     */
    public ListUpdateRunnable(OverlayMapSourcesFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void run() {
        // An empty items list still shows the list view; this runnable never shows the empty
        // message.
        fragment.mapSourcesRecyclerView.setVisibility(View.VISIBLE);
        fragment.noMapSourcesMessageTextView.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.GONE);

        // The adapter's own list is cleared and refilled in place, so the adapter keeps the same
        // list reference. If items were that same list, clear would empty it before addAll.
        fragment.mapSourcesAdapter.items.clear();
        fragment.mapSourcesAdapter.items.addAll(items);
        fragment.mapSourcesAdapter.notifyDataSetChanged();
    }
}
