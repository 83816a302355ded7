/*
 * Fetches a sample tile bitmap for a map layer through AppUtils.downloadMapTileSample, using the
 * item's plugin package. It then posts the bitmap to ThumbnailUpdater on the UI thread, together
 * with the holder, path and item.
 */
package app.trek.dialog;

import android.graphics.Bitmap;

import app.map.layers.MapLayerBase;
import app.map.tile.AppUtils;

public final class ThumbnailLoader implements Runnable
{
    public final MapSourceAdapter owner;
    public final MapLayerBase location;
    public final MapSourceAdapter.MapSourceItem item;
    public final MapSourceAdapter.MapSourceViewHolder holder;
    public final String path;
    
    public ThumbnailLoader(MapSourceAdapter owner, MapLayerBase location, MapSourceAdapter.MapSourceItem item, MapSourceAdapter.MapSourceViewHolder holder, String path) {
        this.owner = owner;
        this.location = location;
        this.item = item;
        this.holder = holder;
        this.path = path;
    }

    @Override
    public final void run() {
        MapSourceAdapter owner = this.owner;
        MapLayerBase location = this.location;
        MapSourceAdapter.MapSourceItem item = this.item;
        MapSourceAdapter.MapSourceViewHolder holder = this.holder;
        String path = this.path;
        
        // A null result, for any reason, leaves the holder as it was and item.imageLoaded
        // unchanged.
        Bitmap bitmap = AppUtils.downloadMapTileSample(owner.activity, location, item.pluginPackage);
        if (bitmap != null) {
            // The sample is scaled to a fixed 128 × 128 pixels with filtering off, whatever its
            // source size.
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
            owner.activity.runOnUiThread(new ThumbnailUpdater(holder, scaled, path, item));
        }
    }
}
