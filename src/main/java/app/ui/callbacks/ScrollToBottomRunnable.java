/*
 * Scrolls the treks screen's breadcrumb scroll view as far right as it goes, using fullScroll with
 * FOCUS_RIGHT.
 */
package app.ui.callbacks;

import android.widget.ScrollView;

import com.at.prironor.activity.TreksActivity;

public final class ScrollToBottomRunnable implements Runnable {
    private final TreksActivity activity;

    public ScrollToBottomRunnable(TreksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.breadcrumbScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
    }
}
