/*
 * While the list header is visible (value 0), hides the button row (value 8) when the scroll view
 * is at the top and shows it once scrolled down. When the header is hidden, the row is left
 * unchanged.
 */
package app.map.ui;

import android.view.ViewTreeObserver;

import app.view.binding.ListScreenBinding;

public final class ScrollShadowListener implements ViewTreeObserver.OnScrollChangedListener {
    public final SearchDelegate owner;
    public ScrollShadowListener(SearchDelegate owner) { this.owner = owner; }

    @Override
    public final void onScrollChanged() {
        SearchDelegate owner = this.owner;
        if (owner.binding.headerPanel.getVisibility() == 0) {
            ListScreenBinding binding = owner.binding;
            binding.buttonRow.setVisibility(binding.scrollView.getScrollY() <= 0 ? 8 : 0);
        }
    }
}
