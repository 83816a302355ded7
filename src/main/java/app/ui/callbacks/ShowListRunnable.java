/*
 * Updates an OfflineMapSourcesFragment once map sources are loaded: it either shows the empty
 * message or fills the adapter and shows the list. The progress bar is hidden in both cases. The
 * choice looks at items and the empty flag, while the adapter is filled from newItems.
 */
package app.ui.callbacks;

import android.view.View;

import java.util.ArrayList;

/**
 * A task that updates the list of map sources
 */
public final class ShowListRunnable implements Runnable {
    /**
     * The fragment view
     */
    public final OfflineMapSourcesFragment view;
    /**
     * The current items list
     */
    public final ArrayList items;
    /**
     * Flag that, with an empty items list, shows the empty message
     */
    public final boolean empty;
    /**
     * The new items list
     */
    public final ArrayList newItems;

    /**
     * The default constructor
     *
     * @param view The fragment view
     * @param items The current items list
     * @param empty Flag that, with an empty items list, shows the empty message
     * @param newItems The new items list
     */
    public ShowListRunnable(
            OfflineMapSourcesFragment view,
            ArrayList items, boolean empty, ArrayList newItems
    ) {
        this.view = view;
        this.items = items;
        this.empty = empty;
        this.newItems = newItems;
    }

    @Override
    public final void run() {
        // The empty message needs both conditions. If items is empty and empty is true, the
        // message shows; if items is empty and empty is false, the list shows whatever newItems
        // holds, possibly nothing. A non-empty items list always takes the list branch.
        if (items.isEmpty() && empty) {
            view.mapSourcesRecyclerView.setVisibility(View.GONE);
            view.noMapSourcesMessageView.setVisibility(View.VISIBLE);
            // In the empty branch the adapter keeps its previous contents; only visibility
            // changes.
            view.progressBar.setVisibility(View.GONE);
        } else {
            view.mapSourcesRecyclerView.setVisibility(View.VISIBLE);
            view.noMapSourcesMessageView.setVisibility(View.GONE);
            view.progressBar.setVisibility(View.GONE);

            // The adapter's list is refilled in place, and notifyDataSetChanged then redraws every
            // row.
            view.mapSourcesAdapter.items.clear();
            view.mapSourcesAdapter.items.addAll(newItems);
            view.mapSourcesAdapter.notifyDataSetChanged();
        }
    }
}
