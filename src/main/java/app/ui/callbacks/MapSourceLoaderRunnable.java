/*
 * When run, builds a tile sample picker dialog for the activity's current mapSource and shows it
 * through the activity's support fragment manager with no tag, so it cannot later be found by tag.
 */
package app.ui.callbacks;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

import app.trek.dialog.TileSamplePickerDialog;

public final class MapSourceLoaderRunnable implements Runnable {
    public final AddOrHandleXYZMapSourceActivity activity;

    @Override
    public final void run() {
        AddOrHandleXYZMapSourceActivity activity = this.activity;
        TileSamplePickerDialog.newInstance(activity.mapSource).show(activity.getSupportFragmentManager(), null);
    }

    public MapSourceLoaderRunnable(AddOrHandleXYZMapSourceActivity addOrHandleXYZMapSourceActivity) {
        this.activity = addOrHandleXYZMapSourceActivity;
    }
}
