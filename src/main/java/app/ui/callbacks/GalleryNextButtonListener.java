/*
 * Click handler for the marker photo gallery that moves the pager back one photo with a smooth
 * scroll. On the first photo it finishes the activity with result code 10, returning the previous
 * marker ID under RESULT_EXTRA_SHOW_MARKER_ID. Clicks do nothing while the pager has no adapter.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.at.prironor.activity.MarkerPhotosGalleryActivity;

public final class GalleryNextButtonListener implements View.OnClickListener {
    public final MarkerPhotosGalleryActivity activity;

    public GalleryNextButtonListener(MarkerPhotosGalleryActivity markerPhotosGalleryActivity) {
        this.activity = markerPhotosGalleryActivity;
    }

    @Override
    public final void onClick(View view) {
        MarkerPhotosGalleryActivity activity1 = this.activity;
        if (activity1.viewPager.getAdapter() != null) {
            if (activity1.viewPager.getCurrentItem() > 0) {
                ViewPager viewPager = activity1.viewPager;
                // Example: from item 3 this animates to item 2. The early return keeps the
                // activity open.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                return;
            }
            // Already on the first photo: go back to the marker
            Intent resultIntent = new Intent();
            resultIntent.putExtra("RESULT_EXTRA_SHOW_MARKER_ID", activity1.previousMarkerId);
            activity1.setResult(10, resultIntent);
            activity1.finish();
        }
    }
}
