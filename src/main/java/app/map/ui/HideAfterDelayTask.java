package app.map.ui;

public final class HideAfterDelayTask implements Runnable {
    public final BulkDownloadDelegate bulkDownloadDelegate;

    public HideAfterDelayTask(BulkDownloadDelegate bulkDownloadDelegate) {
        this.bulkDownloadDelegate = bulkDownloadDelegate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BulkDownloadDelegate bulkDownloadDelegate = this.bulkDownloadDelegate;
        b.v.d.j.f(bulkDownloadDelegate, "this$0");
        // Hides the bulk download UI and restores the controls first, then opens the dialog 150 ms
        // later.
        bulkDownloadDelegate.setBulkDownloadVisibility(8);
        bulkDownloadDelegate.activity.setControlsVisible(true);
        bulkDownloadDelegate.activity.getMainFragment().runDelayed(150L, new BulkDownloadDialogTask(bulkDownloadDelegate));
    }
}
