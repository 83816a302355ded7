package app.map.ui;

/**
 * Once the bulk download frame has its size, the drag bars and corner handles are laid out on it.
 */
public final class BulkDownloadDragListener implements Runnable {
    public final BulkDownloadDelegate owner;

    public BulkDownloadDragListener(BulkDownloadDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.layoutBarViews();
    }
}
