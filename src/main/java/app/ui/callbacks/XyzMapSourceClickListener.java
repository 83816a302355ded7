/*
 * When a view is clicked, hands a new MapSourceLoaderRunnable for the XYZ map source activity to
 * that activity's runWithValidation method, which decides whether and when the loader runs.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

public final class XyzMapSourceClickListener implements View.OnClickListener {
    private final AddOrHandleXYZMapSourceActivity activity;

    public XyzMapSourceClickListener(AddOrHandleXYZMapSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AddOrHandleXYZMapSourceActivity activity=this.activity;
        activity.runWithValidation(new MapSourceLoaderRunnable(activity));
    }
}
