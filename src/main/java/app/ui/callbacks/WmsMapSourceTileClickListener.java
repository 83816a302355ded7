/*
 * Click handler that passes a new TileSampleSaveRunnable to the activity's validateAndRun. Saving
 * the source, moving the tile sample and finishing with result code 2 therefore happen only if
 * that method runs it.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

import com.at.prironor.activity.HandleWMSMapSourceActivity;

public final class WmsMapSourceTileClickListener implements View.OnClickListener
{
    @NonNull private final HandleWMSMapSourceActivity activity;

    public WmsMapSourceTileClickListener(@NonNull HandleWMSMapSourceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.validateAndRun(new TileSampleSaveRunnable(activity));
    }
}
