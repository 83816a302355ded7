package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.StoreActivity;

/**
 * Despite its name, a click opens the PRIRONOR_MAX details dialog.
 */
public final class StoreCloseClickListener implements View.OnClickListener {
    public final StoreActivity activity;
    public StoreCloseClickListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showPrironorMaxDetailsDialog();
    }
}
