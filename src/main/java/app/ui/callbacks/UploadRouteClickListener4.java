/*
 * Click handler that calls resetUi on UploadRouteActivity; it ignores which view was clicked, so
 * one instance can serve any view.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.UploadRouteActivity;

public final class UploadRouteClickListener4 implements View.OnClickListener {
    public final UploadRouteActivity activity;
    public UploadRouteClickListener4(UploadRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UploadRouteActivity activity = this.activity;
        activity.resetUi();
    }
}
