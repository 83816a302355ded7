/*
 * Runnable that reveals the photo preview view and puts the given bitmap into it; because it
 * touches views, it has to run on the UI thread.
 */
package app.map.ui;

import android.graphics.Bitmap;
import android.view.View;

public final class ShowBitmapTask implements Runnable {
    public final MapFragment owner;
    public final Bitmap bitmap;

    public ShowBitmapTask(MapFragment owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        owner.binding.photoPreview.setVisibility(View.VISIBLE);
        owner.binding.photoPreview.setImageBitmap(bitmap);
    }
}
