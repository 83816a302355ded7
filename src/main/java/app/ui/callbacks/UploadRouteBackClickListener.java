/*
 * Handles the Back button of the route upload pager. On any page after the first, it calls
 * onSetupUi on the current page's fragment if that fragment is still held. It then scrolls the
 * pager back one page with animation. On the first page it does nothing.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.at.prironor.activity.UploadRouteActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class UploadRouteBackClickListener implements View.OnClickListener {
    public final UploadRouteActivity activity;

    public UploadRouteBackClickListener(UploadRouteActivity activity){
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        if (activity.ui.viewPager.getCurrentItem() > 0) {
            // Pages are held as weak references, so a page fragment that has already been
            // collected just skips onSetupUi, while the pager still moves back.
            Map<Integer, WeakReference<UploadRouteActivity.BaseRouteTabFragment>> pages = activity.fragmentsByPosition;
            WeakReference<UploadRouteActivity.BaseRouteTabFragment> reference = pages.get(activity.ui.viewPager.getCurrentItem());
            if (reference != null) {
                UploadRouteActivity.BaseRouteTabFragment page = reference.get();
                if (page != null) {
                    page.onSetupUi();
                }
            }
            // Go back to the previous page
            ViewPager2 viewPager = activity.ui.viewPager;
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }
}
