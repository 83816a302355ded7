/*
 * Hides the bulk download view (8 is View.GONE), shows the bottom panel again, then posts a
 * BulkDownloadDialogTask with a delay of 150 so the dialog opens after these visibility changes.
 */
package app.map.ui;

import shared.utils.CommonUtils;

public final class HideAfterDelayTask implements Runnable {
    public final BulkDownloadDelegate bulkDownloadDelegate;

    public HideAfterDelayTask(BulkDownloadDelegate bulkDownloadDelegate) {
        this.bulkDownloadDelegate = bulkDownloadDelegate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BulkDownloadDelegate bulkDownloadDelegate = this.bulkDownloadDelegate;
        bulkDownloadDelegate.setBulkDownloadVisibility(8);
        bulkDownloadDelegate.activity.setBottomPanelVisible(true);
        CommonUtils.postDelayed2(150, new BulkDownloadDialogTask(bulkDownloadDelegate));
    }
}
