/*
 * Next-page button handler for the upload route pager. It finds the fragment for the current page
 * through its weak reference and lets it run onSetupUi. It then scrolls to the following page with
 * animation.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

import com.at.prironor.activity.UploadRouteActivity;

import java.lang.ref.WeakReference;

public final class UploadRouteNextPageClickListener implements View.OnClickListener
{
    @NonNull private final UploadRouteActivity activity;

    public UploadRouteNextPageClickListener(@NonNull UploadRouteActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        UploadRouteActivity activity = this.activity;
        WeakReference<UploadRouteActivity.BaseRouteTabFragment> fragmentRef = activity.fragmentsByPosition.get(activity.ui.viewPager.getCurrentItem());
        // A missing entry or an already collected fragment skips onSetupUi, but the page still
        // advances.
        UploadRouteActivity.BaseRouteTabFragment fragmentPushed = fragmentRef == null ? null : fragmentRef.get();
        if (fragmentPushed != null)
            fragmentPushed.onSetupUi();
        activity.ui.viewPager.setCurrentItem(activity.ui.viewPager.getCurrentItem() + 1, true);
    }
}
