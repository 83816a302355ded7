/*
 * A click handler that moves the photos pager back one page, for example from page 3 to page 2. On
 * page 0 it does nothing, so the index never becomes negative.
 */
package app.map.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class PreviousPageClickListener implements View.OnClickListener {
    public final MapFragment owner;

    public PreviousPageClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public final void onClick(View view) {
        MapFragment owner = this.owner;
        if (owner.binding.photosPager.getCurrentItem() != 0) {
            ViewPager adapter = owner.binding.photosPager;
            adapter.setCurrentItem(adapter.getCurrentItem() - 1);
        }
    }
}
