/*
 * Runs on the UI thread to swap a search result's loading bar for its avatar image once a bitmap
 * attempt has finished. A downloaded bitmap fills the view; a null result falls back to a light
 * placeholder icon.
 */
package app.gallery;

import android.view.View;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.at.prironor.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AltThumbnailPostTask implements Runnable {
    public final RouteSearchResultsAdapter.SearchResultViewHolder holder;

    /**
     * Mutable holder filled in by whoever performed the load; element stays null when nothing was
     * loaded or loading failed.
     */
    public final Ref.ObjectRef<Bitmap> bitmap;

    public AltThumbnailPostTask(RouteSearchResultsAdapter.SearchResultViewHolder searchResultViewHolder, Ref.ObjectRef<Bitmap> bitmapRef) {
        this.holder = searchResultViewHolder;
        this.bitmap = bitmapRef;
    }

    @Override
    public final void run() {
        RouteSearchResultsAdapter.SearchResultViewHolder searchResultViewHolder = this.holder;
        Ref.ObjectRef<Bitmap> bitmapRef = this.bitmap;
        Intrinsics.checkNotNullParameter(searchResultViewHolder, "$holder");
        Intrinsics.checkNotNullParameter(bitmapRef, "$bitmap");
        // The bar is hidden and the image shown before either branch runs, so both the success and
        // the fallback path leave the same visibility.
        searchResultViewHolder.ui.loadingBar.setVisibility(View.GONE);
        searchResultViewHolder.ui.avatarImage.setVisibility(View.VISIBLE);
        if (bitmapRef.element != null) {
            // CENTER_CROP scales the bitmap to cover the whole view, cropping any overflow.
            searchResultViewHolder.ui.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            searchResultViewHolder.ui.avatarImage.setImageBitmap(bitmapRef.element);
            return;
        }
        // CENTER draws the placeholder at its own size without scaling, so the small icon is not
        // stretched.
        searchResultViewHolder.ui.avatarImage.setScaleType(ImageView.ScaleType.CENTER);
        searchResultViewHolder.ui.avatarImage.setImageResource(R.drawable.ic_image_light);
    }
}
