/*
 * Shows a pager fragment's decoded bitmap on the UI thread. PhotoDecodeTask posts this task to the
 * main looper after decoding, and run() swaps the progress bar for the image.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Tasks for propagating a decoded bitmap to the UI thread
 */
public final class ImageApplyTask implements Runnable {

    public final PhotoPagerAdapter.PhotoFragment  fragment;
    public final ImageView                        imageView;
    public final ProgressBar                      progressBar;


    @Override
    public final void run() {

        PhotoPagerAdapter.PhotoFragment  fragment = this.fragment;
        ImageView                        imageView = this.imageView;
        ProgressBar progressBar = this.progressBar;

        // fragment.bitmap is read when the task runs, not when it was created; a null bitmap
        // leaves the image empty.
        imageView.setImageBitmap(fragment.bitmap);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public ImageApplyTask(PhotoPagerAdapter.PhotoFragment fragment, ImageView imageView, ProgressBar progressBar) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }
}
