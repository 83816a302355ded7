package app.gallery;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.map.tile.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Task implementation for decoding a photo into a bitmap in a background thread
 */
public final class PhotoDecodeTask implements Runnable {
    public final PhotoPagerAdapter.PhotoFragment  fragment;
    public final RelativeLayout                   layout;
    public final View                             view;
    public final ImageView                        image;
    public final ProgressBar                      progressBar;


    @Override
    public final void run() {

        PhotoPagerAdapter.PhotoFragment  fragment = this.fragment;
        RelativeLayout                   layout = this.layout;
        View                             view = this.view;
        ImageView                        image = this.image;
        ProgressBar                      progressBar = this.progressBar;

        try {

            if (fragment.photoUrl.startsWith("http")) {

                // The layout already has its size here, because PhotoLoadLauncher runs after a
                // pre-draw.
                fragment.bitmap = AppUtils.downloadScaledBitmap(fragment.photoUrl, layout.getWidth(), layout.getHeight());

            } else if (fragment.photoUrl.startsWith("file://")) {

                fragment.bitmap = AppUtils.decodeScaledFile(new File(fragment.photoUrl.substring(7)), layout.getWidth(), layout.getHeight());

            } else {

                // With no StreamSource nothing is decoded, and fragment.bitmap keeps its previous
                // value, possibly null.
                if (fragment.photoSource != null)
                    fragment.bitmap = AppUtils.decodeSampledStreams(fragment.photoSource.openEntry(view.getContext(), fragment.photoUrl), fragment.photoSource.openEntry(view.getContext(), fragment.photoUrl), layout.getWidth(), layout.getHeight());

            }

            new Handler(Looper.getMainLooper()).post(new ImageApplyTask(fragment, image, progressBar));

        } catch (IOException ioe) {
            // On IOException nothing is posted, so the progress bar stays visible and the image
            // stays hidden.
            ioe.printStackTrace();
        }
    }

    public PhotoDecodeTask(PhotoPagerAdapter.PhotoFragment fragment, RelativeLayout layout, View view, ImageView image, ProgressBar progressBar) {
        this.fragment = fragment;
        this.layout = layout;
        this.view = view;
        this.image = image;
        this.progressBar = progressBar;
    }
}
