/*
 * Puts the loaded tile sample bitmap into the WMS source activity's image view and animates the
 * view's alpha to fully opaque over 300 ms. The fade shows only if the alpha was lowered
 * beforehand.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import com.at.prironor.activity.HandleWMSMapSourceActivity;

public final class SetBitmapFadeTask implements Runnable {
    public final HandleWMSMapSourceActivity activity;

    public final Bitmap bitmap;

    @Override
    public final void run() {
        activity.tileSampleImageView.setImageBitmap(bitmap);
        activity.tileSampleImageView.animate().alpha(1.0F).setDuration(300L);
    }

    public SetBitmapFadeTask(HandleWMSMapSourceActivity activity, Bitmap bitmap) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
    }
}
