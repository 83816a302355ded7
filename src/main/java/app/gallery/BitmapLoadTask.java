package app.gallery;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.map.tile.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Callback for decoding a photo in the background
 */
public final class BitmapLoadTask implements Runnable {

    public final PhotoGalleryAdapter                   gallery;
    public final String                                url;
    public final PhotoGalleryAdapter.PhotoViewHolder   holder;
    public final int                                   position;


    @Override
    public final void run() {

        PhotoGalleryAdapter gallery     = this.gallery;
        String              url         = this.url;
        PhotoGalleryAdapter.PhotoViewHolder holder = this.holder;
        int                 position    = this.position;

        // The cache holds the bitmap as decoded, before the upscale below, so a cache hit still
        // goes through that step.
        Bitmap decodedBitmap = gallery.bitmapCache.get(url);

        if (decodedBitmap == null) {
            try {

                // The "http" prefix also matches https urls.
                if (url.startsWith("http")) {

                    decodedBitmap = AppUtils.downloadScaledBitmap(url, shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbWidth), shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbHeight));

                } else if (url.startsWith("file://")) {

                    decodedBitmap = AppUtils.decodeScaledFile(new File(url.replace("file://", "")), shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbWidth), shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbHeight));

                } else {

                    // The entry is opened twice, so the decoder gets two separate streams over the
                    // same data.
                    if (gallery.photoSource != null)
                        decodedBitmap = AppUtils.decodeSampledStreams(gallery.photoSource.openEntry(gallery.context, url), gallery.photoSource.openEntry(gallery.context, url), shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbWidth), shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbHeight));
                    else
                        decodedBitmap = AppUtils.decodeScaledFile(new File(url), shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbWidth), shared.utils.CommonUtils.dpToPx(gallery.context, gallery.thumbHeight));
                }
            } catch (IOException ioe) {
                // A failed decode leaves the bitmap null, so nothing is cached or tagged, but the
                // setter is still posted.
                ioe.printStackTrace();
            }
        }

        if (decodedBitmap != null) {

            gallery.bitmapCache.put(url, decodedBitmap);
            holder.photoView.setTag(url); // Tag the image view with its source url
        }

        if (decodedBitmap != null) {

            // Keeps the aspect ratio. A 200x100 bitmap with thumbHeight 150 gets width 200 / 100 *
            // 150 = 300, giving 300x150. Bitmaps at least thumbHeight tall pass through unchanged.
            decodedBitmap = (decodedBitmap.getHeight() < gallery.thumbHeight) ? Bitmap.createScaledBitmap(decodedBitmap, (int) ((float) decodedBitmap.getWidth() / decodedBitmap.getHeight() * gallery.thumbHeight), gallery.thumbHeight, true) : decodedBitmap;
        }

        Bitmap lambdaDecodedBitmap = decodedBitmap;
        // The Handler is bound to the main looper, so the ThumbnailSetter runs on the UI thread
        // whichever thread executed this run().
        new Handler(Looper.getMainLooper()).post(new ThumbnailSetter(gallery, holder, position, lambdaDecodedBitmap));
    }

    public BitmapLoadTask(PhotoGalleryAdapter gallery, String url, PhotoGalleryAdapter.PhotoViewHolder holder, int position) {
        this.gallery = gallery;
        this.url = url;
        this.holder = holder;
        this.position = position;
    }
}
