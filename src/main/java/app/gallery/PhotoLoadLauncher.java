/*
 * Starts the background decode for one pager photo. PhotoFragment schedules this task after the
 * next pre-draw, when the layout has its size. run() then starts a new Thread running a
 * PhotoDecodeTask with the same fragment and views.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Runnable implementation for starting a separate thread for decoding a photo to bitmap
 */
public final class PhotoLoadLauncher implements Runnable {
    public final PhotoPagerAdapter.PhotoFragment  fragment;
    public final RelativeLayout                   layout;
    public final View                             view;
    public final ImageView                        image;
    public final ProgressBar                      progressBar;


    @Override
    public final void run() {

        // Each run starts its own thread with no pooling, so running the task twice decodes the
        // photo twice.
        PhotoPagerAdapter.PhotoFragment  fragment = this.fragment;
        RelativeLayout                   layout = this.layout;
        View                             view = this.view;
        ImageView                        image = this.image;
        ProgressBar                      progressBar = this.progressBar;

        (new Thread(new PhotoDecodeTask(fragment, layout, view, image, progressBar))).start();
    }

    public PhotoLoadLauncher(PhotoPagerAdapter.PhotoFragment fragment, RelativeLayout layout, View view, ImageView image, ProgressBar progressBar) {
        this.fragment = fragment;
        this.layout = layout;
        this.view = view;
        this.image = image;
        this.progressBar = progressBar;
    }
}
