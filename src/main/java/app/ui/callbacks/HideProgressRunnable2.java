/*
 * Hides the activity's renewal-date text view when run, so a worker thread can post it to the UI
 * thread.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.StoreActivity;

public final class HideProgressRunnable2 implements Runnable {
    public final StoreActivity activity;

    public HideProgressRunnable2(StoreActivity act) {
        activity = act;
    }

    @Override
    public final void run() {
        // GONE also frees the view's layout space.
        activity.prironorMaxRenewingDateTextView.setVisibility(View.GONE);
    }
}
