/*
 * Runs on the UI thread, posted there by TileSampleLoader, and sets the scaled tile sample on the
 * picker's image view. onTextChanged set the view's alpha to 0, so the 300 ms animation fades the
 * new image from hidden to opaque.
 */
package app.trek.dialog;

import android.graphics.Bitmap;

public final class TileSampleImageUpdater implements Runnable {
    private final TileSamplePickerDialog fragment;
    private final Bitmap bitmap;
    public TileSampleImageUpdater(TileSamplePickerDialog fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        TileSamplePickerDialog parent = this.fragment;
        Bitmap image = this.bitmap;

        parent.sampleImageView.setImageBitmap(image);
        parent.sampleImageView.animate().alpha(1f).setDuration(300L);
    }
}
