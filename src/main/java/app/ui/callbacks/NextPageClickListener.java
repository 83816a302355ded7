/*
 * Click listener that moves StartupActivity's view pager forward by one page and stops at the last
 * page.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.StartupActivity;

public final class NextPageClickListener implements View.OnClickListener {

    // -------------------------------------------------------------------------
    // Constructor(s)
    // -------------------------------------------------------------------------

    public NextPageClickListener(final StartupActivity activity) {
        this.activity = activity;
    }

    // -------------------------------------------------------------------------
    // Implementation of OnClickListener
    // -------------------------------------------------------------------------

    @Override
    public final void onClick(View view) {
        // Does nothing without an adapter, or when the current item is already
        // adapter.getCount() - 1, the last page.
        if (activity.viewPager.getAdapter() != null
                && activity.viewPager.getCurrentItem() < activity.viewPager.getAdapter().getCount() - 1) {
            // true asks for an animated scroll. With 3 pages, clicks go from item 0 to 1, then 1
            // to 2, and any further click does nothing.
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1, true);
        }
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    public final StartupActivity activity;

}
