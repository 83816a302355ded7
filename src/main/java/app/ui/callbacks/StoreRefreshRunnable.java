/*
 * Calls updateProductDisplay on the calling thread. It then posts StoreShowContentRunnable to the
 * UI thread, so the content appears only after that update has returned.
 */
package app.ui.callbacks;

import com.at.prironor.activity.StoreActivity;

public final class StoreRefreshRunnable implements Runnable {
    public final StoreActivity activity;

    public StoreRefreshRunnable(StoreActivity activity){
        this.activity = activity;
    }

    @Override public final void run() {
        activity.updateProductDisplay();
        activity.runOnUiThread(new StoreShowContentRunnable(activity));
    }
}
