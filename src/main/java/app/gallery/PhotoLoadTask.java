/*
 * Downloads a route preview photo on a background thread, scaled to the given size. It then posts
 * the result back to the preview's image view so that a ThumbnailPostTask can update the UI on the
 * main thread.
 */
package app.gallery;

import android.graphics.Bitmap;

import app.map.tile.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PhotoLoadTask implements Runnable {
    public final String url;

    /**
     * Target size in pixels, taken from the image view by the caller; it is passed straight to the
     * scaling download.
     */
    public final int width;

    public final int height;

    public final RoutePreviewsAdapter.PreviewViewHolder holder;

    public PhotoLoadTask(String url, int width, int height, RoutePreviewsAdapter.PreviewViewHolder holder) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String url = this.url;
        int width = this.width;
        int height = this.height;
        RoutePreviewsAdapter.PreviewViewHolder previewViewHolder = this.holder;
        Intrinsics.checkNotNullParameter(previewViewHolder, "$holder");
        Ref.ObjectRef<Bitmap> bitmapRef = new Ref.ObjectRef<>();
        // A null URL skips the download; the bitmap stays null and the placeholder is shown later.
        if (url != null) {
            try {
                bitmapRef.element = AppUtils.downloadScaledBitmap(url, width, height);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // View.post queues the runnable on the UI thread, which is required because views may only
        // be changed there. It is posted whether or not a bitmap was obtained.
        previewViewHolder.ui.secondaryImage.post(new ThumbnailPostTask(previewViewHolder, bitmapRef));
    }
}
