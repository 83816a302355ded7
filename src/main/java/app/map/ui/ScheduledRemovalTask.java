/*
 * Resizes the search delegate's list view so its height fits its current items.
 */
package app.map.ui;

import shared.utils.CommonUtils;

public final class ScheduledRemovalTask implements Runnable {
    public final SearchDelegate host;

    public ScheduledRemovalTask(SearchDelegate host) {
        this.host = host;
    }

    @Override public final void run() {
        SearchDelegate receiver = this.host;
        CommonUtils.setListViewHeightToContent(receiver.binding.listView);
    }
}
