package app.gallery;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runnable used to effectively perform re-sizing of photo thumbnails and start loading them.
 */
public final class ItemSizeUpdater implements Runnable {
    public final PhotoGalleryAdapter adapter;
    public final PhotoGalleryAdapter.PhotoViewHolder holder;
    public final int column;
    public final int index;

    /**
     * Public constructor used to store references to all necessary elements to update thumbnail size.
     * @param holder PhotoViewHolder instance associated with concerned thumbnail.
     * @param column Thumbnail loading is started only when this is 0.
     * @param index Adapter position of the item.
     */
    public ItemSizeUpdater(PhotoGalleryAdapter adapter, PhotoGalleryAdapter.PhotoViewHolder holder, int column, int index) {
        this.adapter = adapter;
        this.holder = holder;
        this.column = column;
        this.index = index;
    }

    /**
     * Applies new dimensions and margins to thumbnail, then starts loading its bitmap if requested.
     */
    @Override
    public final void run() {
        // One addButtonSize is taken off the width. It also serves as the gap between thumbnails
        // below.
        int availableWidth = adapter.recyclerView.getWidth() - adapter.addButtonSize;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();

        params.height = adapter.thumbHeight;

        // This is the width needed at fixed size. For example, 4 items of 200 with gaps of 20 need
        // 800 + 60 = 860.
        final int spannedWidth = adapter.thumbWidth * (adapter.getItemCount());
        final int spacedWidth = adapter.addButtonSize * (adapter.getItemCount() - 1);
        int usedWidth = spannedWidth + spacedWidth;

        // This is how many thumbnails fit. For example, width 1000, gap 20 and thumb 200 give 1020
        // / 220 = 4.
        int photoSpan = (availableWidth + adapter.addButtonSize) / (adapter.thumbWidth + adapter.addButtonSize);

        // On overflow, layout type 1 keeps a fixed width. Otherwise thumbnails stretch to fill
        // photoSpan columns, and photoSpan 0 falls back to thumbWidth to avoid dividing by zero.
        if (usedWidth > availableWidth) {
            if (adapter.layoutType == 1) {
                params.width = adapter.thumbWidth;
            } else {
                if (photoSpan == 0)
                    params.width = adapter.thumbWidth;
                else
                    params.width = (availableWidth - (adapter.addButtonSize * (photoSpan - 1))) / photoSpan;
            }
        } else {
            // When everything fits, the width is shared among all items.
            params.width = (availableWidth - (adapter.addButtonSize * (adapter.getItemCount() - 1))) / adapter.getItemCount();
        }

        if (adapter.layoutType == 1)
            params.setMargins(adapter.addButtonSize, 0, 0, 0);
        else
            params.setMargins(adapter.addButtonSize / 2, adapter.addButtonSize / 2, adapter.addButtonSize / 2, adapter.addButtonSize / 2);

        holder.container.setLayoutParams(params);

        if (column == 0) {
            // The longer side, capped at 1500, is used for the request.
            int side = Math.max(params.width, params.height);
            side = Math.min(side, 1500);

            // With the add button, adapter index 1 is photo 0.
            String imageUrl = adapter.photoUrls.get(adapter.showAddButton ? index - 1 : index);
            imageUrl = imageUrl.replace("$width", "" + side);
            imageUrl = imageUrl.replace("$height", "" + side);

            new Thread(new BitmapLoadTask(adapter, imageUrl, holder, index)).start();
        }
    }
}
