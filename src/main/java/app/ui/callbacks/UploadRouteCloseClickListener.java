/*
 * On click, finishes the route upload activity. This code sets no result and asks for no
 * confirmation.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.UploadRouteActivity;

public final class UploadRouteCloseClickListener implements View.OnClickListener {
    public final UploadRouteActivity activity;

    public UploadRouteCloseClickListener(UploadRouteActivity activity){
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        activity.finish();
    }
}
