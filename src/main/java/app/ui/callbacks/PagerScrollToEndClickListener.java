/*
 * Moves the startup screen's pager to its last page with a smooth scroll when a view is clicked.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.at.prironor.activity.StartupActivity;

public final class PagerScrollToEndClickListener implements View.OnClickListener {
    private final StartupActivity activity;

    public PagerScrollToEndClickListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // jump to the last page
        if(activity.viewPager.getAdapter()!=null)
            if(activity.viewPager.getCurrentItem()<activity.viewPager.getAdapter().getCount()-1) {
                ViewPager pager=activity.viewPager;
                pager.setCurrentItem(pager.getAdapter().getCount()-1,true);
            }
    }
}
