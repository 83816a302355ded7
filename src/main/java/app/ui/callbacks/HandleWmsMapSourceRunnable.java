/*
 * When run, opens the tile sample picker dialog for the activity's current WMS map source. It uses
 * the activity's support fragment manager and passes a null tag.
 */
package app.ui.callbacks;

import com.at.prironor.activity.HandleWMSMapSourceActivity;

import app.trek.dialog.TileSamplePickerDialog;

public final class HandleWmsMapSourceRunnable implements Runnable {
    public final HandleWMSMapSourceActivity activity;

    public HandleWmsMapSourceRunnable(HandleWMSMapSourceActivity activity){
        this.activity = activity;
    }

    @Override public final void run() {
        TileSamplePickerDialog.newInstance(activity.mapSource).show(activity.getSupportFragmentManager(), null);
    }
}
