/*
 * Resets the upload route screen's interface when a view is clicked, leaving all the work to the
 * activity's resetUi method.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.UploadRouteActivity;

public final class UploadRouteClickListener implements View.OnClickListener {
    private final UploadRouteActivity activity;

    public UploadRouteClickListener(UploadRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UploadRouteActivity activity=this.activity;
        activity.resetUi();
    }
}
