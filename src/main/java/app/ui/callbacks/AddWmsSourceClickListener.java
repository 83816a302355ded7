/*
 * Opens a tile sample picker for the WMS source being edited when the attached view is clicked.
 * Each click builds the map source from the activity's current form state and shows the picker
 * dialog through the activity's fragment manager.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.trek.dialog.TileSamplePickerDialog;

import com.at.prironor.activity.AddWMSMapSourceActivity;

public final class AddWmsSourceClickListener implements View.OnClickListener {
    public final AddWMSMapSourceActivity activity;

    public final void onClick(View view) {
        AddWMSMapSourceActivity addWMSMapSourceActivity = this.activity;
        // createMapSource is called on every click, so the picker gets the settings as they stand
        // at that moment, not as they were when the listener was made.
        TileSamplePickerDialog newInstance = TileSamplePickerDialog.newInstance(addWMSMapSourceActivity.createMapSource());
        FragmentManager fragmentManager = addWMSMapSourceActivity.getSupportFragmentManager();
        newInstance.show(fragmentManager, (String) null);
    }

    public AddWmsSourceClickListener(AddWMSMapSourceActivity addWMSMapSourceActivity) {
        this.activity = addWMSMapSourceActivity;
    }
}
