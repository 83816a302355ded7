package app.ui.callbacks;

import android.view.View;
import com.at.prironor.activity.StoreActivity;

/**
 * Hides the progress view and shows the store content. Meant to run on the UI thread.
 */
public final class StoreShowContentRunnable implements Runnable {
    public final StoreActivity activity;

    public StoreShowContentRunnable(StoreActivity activity){
        this.activity = activity;
    }

    @Override public final void run() {
        // 8 and 0 are View.GONE and View.VISIBLE, so the progress view drops out of the layout.
        activity.progressBar.setVisibility(View.GONE);
        activity.productsContainer.setVisibility(View.VISIBLE);
    }
}
