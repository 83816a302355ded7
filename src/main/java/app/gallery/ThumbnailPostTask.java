/*
 * Runs on the UI thread after a PhotoLoadTask finishes, swapping a route preview row from its
 * progress bar to its photo. A loaded bitmap is shown cropped to fill the view; a null result
 * shows a centered light placeholder icon.
 */
package app.gallery;

import android.view.View;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.at.prironor.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ThumbnailPostTask implements Runnable {
    public final RoutePreviewsAdapter.PreviewViewHolder holder;

    /**
     * Filled by PhotoLoadTask; element stays null when the URL was null or the download threw.
     */
    public final Ref.ObjectRef<Bitmap> bitmap;

    public ThumbnailPostTask(RoutePreviewsAdapter.PreviewViewHolder previewViewHolder, Ref.ObjectRef<Bitmap> bitmapRef) {
        this.holder = previewViewHolder;
        this.bitmap = bitmapRef;
    }

    @Override
    public final void run() {
        RoutePreviewsAdapter.PreviewViewHolder previewViewHolder = this.holder;
        Ref.ObjectRef<Bitmap> bitmapRef = this.bitmap;
        Intrinsics.checkNotNullParameter(previewViewHolder, "$holder");
        Intrinsics.checkNotNullParameter(bitmapRef, "$bitmap");
        // Visibility is switched before either branch, so the progress bar always disappears even
        // when no photo was obtained.
        previewViewHolder.ui.progressBar.setVisibility(View.GONE);
        previewViewHolder.ui.secondaryImage.setVisibility(View.VISIBLE);
        if (bitmapRef.element != null) {
            previewViewHolder.ui.secondaryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewViewHolder.ui.secondaryImage.setImageBitmap(bitmapRef.element);
            return;
        }
        // CENTER leaves the placeholder at its natural size instead of stretching it the way
        // CENTER_CROP would.
        previewViewHolder.ui.secondaryImage.setScaleType(ImageView.ScaleType.CENTER);
        previewViewHolder.ui.secondaryImage.setImageResource(R.drawable.ic_image_light);
    }
}
