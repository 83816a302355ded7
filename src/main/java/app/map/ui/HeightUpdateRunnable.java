/*
 * Resizes the delegate's search list view so its height matches its current content.
 */
package app.map.ui;

import shared.utils.CommonUtils;

/**
 * Sizes the search results list to its content.
 */
public final class HeightUpdateRunnable implements Runnable {
    public final SearchDelegate owner;

    public HeightUpdateRunnable(SearchDelegate searchDelegate) {
        this.owner = searchDelegate;
    }

    @Override
    public final void run() {
        CommonUtils.setListViewHeightToContent(this.owner.binding.listView);
    }
}
