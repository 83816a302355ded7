/*
 * Runnable wrapper around the store activity's updateProductDisplay, so refreshing the shown
 * products can be posted as a task.
 */
package app.ui.callbacks;

import com.at.prironor.activity.StoreActivity;

public final class StoreRefreshRunnable2 implements Runnable {
    public final StoreActivity activity;

    public StoreRefreshRunnable2(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateProductDisplay();
    }
}
