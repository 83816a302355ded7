/*
 * UI-thread step for the store screen that shows the text confirming the premium purchase and
 * hides the purchase buttons; because it touches views, it must run on the main thread.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.StoreActivity;

public final class ShowStoreContentRunnable implements Runnable {

    public final StoreActivity activity;

    public ShowStoreContentRunnable(StoreActivity storeActivity) {

        this.activity = storeActivity;
    }

    @Override
    public final void run() {
        StoreActivity activity = this.activity;
        activity.prironorPlusPurchasedTextView.setVisibility(View.VISIBLE);
        activity.prironorPlusButtons.setVisibility(View.GONE);
    }
}
