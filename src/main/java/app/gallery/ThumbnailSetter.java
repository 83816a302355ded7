package app.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.at.prironor.R;

/**
 * Runnable used to effectively update photo thumbnail.
 */
public final class ThumbnailSetter implements Runnable {
    public final PhotoGalleryAdapter adapter;
    public final PhotoGalleryAdapter.PhotoViewHolder holder;
    public final int position;
    public final Bitmap bitmap;

    /**
     * Public constructor used to store references to all necessary elements to update thumbnail.
     * @param adapter PhotoGalleryAdapter instance for which thumbnail should be updated.
     * @param holder PhotoViewHolder instance associated with concerned thumbnail.
     * @param position Associated photo index.
     * @param bitmap Bitmap containing photo contents or <code>null</code> to display dedicated error icon.
     */

    public ThumbnailSetter(PhotoGalleryAdapter adapter, PhotoGalleryAdapter.PhotoViewHolder holder, int position, Bitmap bitmap) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.bitmap = bitmap;
    }

    /**
     * Effectively sets image for bitmap view instance, unless the holder now shows another position.
     */
    @Override
    public final void run() {
        // The bitmap arrives after an asynchronous load. If the holder has since been rebound to
        // another position, the result is dropped so it cannot show the wrong photo.
        if ((int) holder.container.getTag() != position) {
            return;
        }

        if (bitmap != null) {
            holder.photoView.setImageBitmap(bitmap);
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // A null bitmap shows the warning icon centered and unscaled.
            holder.photoView.setImageResource(R.drawable.ic_action_warning_dark);
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
        }

        holder.photoView.setVisibility(View.VISIBLE);
        // The spinner is hidden on both success and failure. The delete button shows only when the
        // adapter is selectable.
        holder.deleteButton.setVisibility(adapter.selectable ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }
}
