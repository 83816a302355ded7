/*
 * Click handler that builds a new HandleWmsMapSourceRunnable on every click and hands it to the
 * activity's validateAndRun, which controls whether it runs.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

import com.at.prironor.activity.HandleWMSMapSourceActivity;

public final class WmsMapSourceClickListener implements View.OnClickListener
{
    @NonNull private final HandleWMSMapSourceActivity activity;

    public WmsMapSourceClickListener(@NonNull HandleWMSMapSourceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.validateAndRun(new HandleWmsMapSourceRunnable(activity));
    }
}
