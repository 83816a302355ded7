/*
 * Moves the map fragment's pager one page forward on each click, stopping at page index 2. From
 * page 0 it goes to 1 and from 1 to 2, and at 2 a click does nothing.
 */
package app.map.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class PagerNextClickListener implements View.OnClickListener {
    public final MapFragment owner;

    public PagerNextClickListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        MapFragment owner = this.owner;
        if (owner.ui.pager.getCurrentItem() != 2) {
            ViewPager viewPager = owner.ui.pager;
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }
}
