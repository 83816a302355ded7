/*
 * Starts a route preview photo load for one row. It reads the image view's current size, switches
 * the row to its loading look, then hands the URL and size to a PhotoLoadTask on a new thread.
 */
package app.gallery;

import android.view.View;
import com.at.prironor.model.entity.RoutePreview;
import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailLoadStarter implements Runnable {
    public final RoutePreviewsAdapter.PreviewViewHolder holder;

    public final RoutePreview routePreview;

    public ThumbnailLoadStarter(RoutePreviewsAdapter.PreviewViewHolder previewViewHolder, RoutePreview routePreview) {
        this.holder = previewViewHolder;
        this.routePreview = routePreview;
    }

    @Override
    public final void run() {
        RoutePreviewsAdapter.PreviewViewHolder previewViewHolder = this.holder;
        RoutePreview routePreview = this.routePreview;
        Intrinsics.checkNotNullParameter(previewViewHolder, "$holder");
        Intrinsics.checkNotNullParameter(routePreview, "$routePreview");
        // Width and height are read at run time, so they reflect the view's size when this runs; a
        // view not yet laid out may give 0.
        int width = previewViewHolder.ui.secondaryImage.getWidth();
        int height = previewViewHolder.ui.secondaryImage.getHeight();
        String photoUrl = routePreview.getPhotoUrl();
        previewViewHolder.ui.progressBar.setVisibility(View.VISIBLE);
        previewViewHolder.ui.secondaryImage.setVisibility(View.GONE);
        // Clearing the bitmap keeps a reused row from showing the previous route's photo while
        // loading.
        previewViewHolder.ui.secondaryImage.setImageBitmap(null);
        // Each run starts its own thread; nothing here limits or cancels concurrent loads for the
        // same holder.
        new Thread(new PhotoLoadTask(photoUrl, width, height, previewViewHolder)).start();
    }
}
