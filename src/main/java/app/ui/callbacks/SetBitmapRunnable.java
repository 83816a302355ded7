/*
 * Sets a given bitmap on a given image view when run, so a bitmap made on another thread can be
 * posted to the view's thread.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class SetBitmapRunnable implements Runnable {
    public final ImageView imageView;
    public final Bitmap bitmap;

    public SetBitmapRunnable(ImageView imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        imageView.setImageBitmap(bitmap);
    }
}
