/*
 * Click handler that finishes the upload-route activity it holds without setting a result of its
 * own.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;


import com.at.prironor.activity.UploadRouteActivity;

public final class CloseActivityClickListener implements View.OnClickListener {
    public final UploadRouteActivity activity;

    public CloseActivityClickListener(UploadRouteActivity uploadRouteActivity) {
        this.activity = uploadRouteActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        activity.finish();
    }
}
