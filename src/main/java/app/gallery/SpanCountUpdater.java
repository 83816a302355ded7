package app.gallery;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Runnable class used to dynamically update photo gallery item span count.
 */
public final class SpanCountUpdater implements Runnable {
    public final PhotoGalleryAdapter adapter;

    public SpanCountUpdater(PhotoGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Effectively computes the number of photo gallery items that should be displayed on a row, setting result for display.
     */
    @Override
    public final void run() {
        int itemCount = adapter.getItemCount();
        // This uses the same fit formula as ItemSizeUpdater, clamped between 1 and the item count.
        // Width 1000, gap 20 and thumb 200 give 4, but with 2 items the result is 2, and it is
        // never 0.
        int calc = Math.max(1, Math.min(itemCount, (adapter.recyclerView.getWidth() + adapter.addButtonSize) / (adapter.thumbWidth + adapter.addButtonSize)));

        // Only a grid layout gets a span count; other layout managers are left unchanged.
        if (adapter.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) adapter.recyclerView.getLayoutManager()).setSpanCount(calc);
        }
    }
}
