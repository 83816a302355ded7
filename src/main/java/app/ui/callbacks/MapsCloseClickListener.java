/*
 * Click handler that finishes the MapsActivity it was built with, without setting any result
 * first.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.MapsActivity;

public final class MapsCloseClickListener implements View.OnClickListener {
    public final MapsActivity activity;
    public MapsCloseClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
