/*
 * On a tab click, moves the gallery's view pager to the page index stored in the clicked view's
 * tag.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.MarkerPhotosGalleryActivity;

public final class PagerTabClickListener implements View.OnClickListener {
    public final MarkerPhotosGalleryActivity galleryActivity;

    public PagerTabClickListener(MarkerPhotosGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        final MarkerPhotosGalleryActivity activity = galleryActivity;
        // The tag must be a non-null Integer, or unboxing fails here.
        int idx = (Integer) v.getTag();
        // Without an adapter the pager has no pages, so the click is ignored.
        if (activity.viewPager.getAdapter() != null) {
            activity.viewPager.setCurrentItem(idx);
        }
    }
}
