/*
 * Shows a sample tile in the add-WMS activity. When run on the UI thread, it puts the bitmap into
 * the sample image view and fades that view up to full opacity over 300 ms.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import com.at.prironor.activity.AddWMSMapSourceActivity;

public final class AddWmsSampleImageRunnable implements Runnable {
    public final AddWMSMapSourceActivity activity;
    public final Bitmap bitmap;

    public AddWmsSampleImageRunnable(AddWMSMapSourceActivity activity, Bitmap bitmap){
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override public final void run() {
        activity.tileSampleImageView.setImageBitmap(bitmap);
        activity.tileSampleImageView.animate().alpha(1.0F).setDuration(300L);
    }
}
