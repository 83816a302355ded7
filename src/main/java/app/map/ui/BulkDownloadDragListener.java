/*
 * Runnable that records the bulk download frame's measured size on the delegate, then lays out the
 * drag bars.
 */
package app.map.ui;

import com.at.msa.utils.LatLng;

/**
 * Once the bulk download frame has its size, it is kept as the map size (width, height) that the
 * drags and the saved state read, and the drag bars and corner handles are laid out on it.
 */
public final class BulkDownloadDragListener implements Runnable {
    public final BulkDownloadDelegate owner;

    public BulkDownloadDragListener(BulkDownloadDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // LatLng here carries pixels, the frame width as its first value and the height as its
        // second, not coordinates; it must run after the frame is measured, or both are 0.
        owner.setMapSize(new LatLng(owner.getBulkDownloadUi().frame.getWidth(), owner.getBulkDownloadUi().frame.getHeight()));
        // Called after setMapSize so the bars are placed on the new size.
        owner.layoutBarViews();
    }
}
