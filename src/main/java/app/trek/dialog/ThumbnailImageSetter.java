/*
 * Sets a prepared bitmap on an AppViewHolder's icon. ShortcutIconLoader posts it through
 * runOnUiThread, so the view is changed on the UI thread.
 */
package app.trek.dialog;

import android.graphics.Bitmap;

public final class ThumbnailImageSetter implements Runnable
{
    public final AppListAdapter.AppViewHolder holder;
    public final Bitmap bitmap;
    
    public ThumbnailImageSetter(AppListAdapter.AppViewHolder holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.holder.icon.setImageBitmap(this.bitmap);
    }
}
