/*
 * Background job that downloads one route photo sized to a row's avatar image and hands the
 * outcome back to the main thread. It fills the size into the photo URL, fetches a scaled bitmap,
 * and posts AltThumbnailPostTask to the avatar view.
 */
package app.gallery;

import android.graphics.Bitmap;

import app.map.tile.AppUtils;
import kotlin.jvm.internal.Ref;

public final class PhotoDownloadTask implements Runnable {
    public final int height;
    public final RouteSearchResultsAdapter.SearchResultViewHolder holder;
    public final String photoUrl;
    public final int width;

    public PhotoDownloadTask(String photoUrl, int width, int height, RouteSearchResultsAdapter.SearchResultViewHolder holder) {
        this.photoUrl = photoUrl;
        this.width = width;
        this.height = height;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String photoUrl = this.photoUrl;
        int width = this.width;
        int height = this.height;
        RouteSearchResultsAdapter.SearchResultViewHolder holder = this.holder;
        // Holder shared with the posted task; element stays null when the URL is null or the
        // download throws.
        Ref.ObjectRef<Bitmap> bitmapRef = new Ref.ObjectRef<>();
        if (photoUrl != null) {
            try {
                // The photo URL is a template with $width and $height placeholders
                String url = photoUrl.replace("$width", String.valueOf(width))
                        .replace("$height", String.valueOf(height));
                bitmapRef.element = AppUtils.downloadScaledBitmap(url, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted even after a failure so the UI side still gets a result; View.post runs it on the
        // main thread.
        holder.ui.avatarImage.post(new AltThumbnailPostTask(holder, bitmapRef));
    }
}
