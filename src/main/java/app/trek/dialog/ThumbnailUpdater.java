/*
 * Runs on the UI thread to put a tile sample into a MapSourceViewHolder, fade it in and mark the
 * item as loaded.
 */
package app.trek.dialog;

import android.graphics.Bitmap;

public final class ThumbnailUpdater implements Runnable
{
    public final MapSourceAdapter.MapSourceViewHolder holder;
    public final Bitmap bitmap;
    public final String path;
    public final MapSourceAdapter.MapSourceItem item;
    
    public ThumbnailUpdater(MapSourceAdapter.MapSourceViewHolder holder, Bitmap bitmap, String path, MapSourceAdapter.MapSourceItem item) {
        this.holder = holder;
        this.bitmap = bitmap;
        this.path = path;
        this.item = item;
    }

    @Override
    public final void run() {
        this.holder.tileImage.setImageBitmap(this.bitmap);
        // alpha is animated to fully opaque over 300 ms, starting from whatever value the view
        // already has.
        this.holder.tileImage.animate().alpha(1.0f).setDuration(300L);
        // The path is stored as the view's tag, and imageLoaded is set only after the image is in
        // place.
        this.holder.tileImage.setTag(this.path);
        this.item.imageLoaded = true;
    }
}
