/*
 * Reacts to a dialog button press by launching the maps activity through the launcher returned by
 * getSettingsLauncher, passing no launch options; the dialog and button id are ignored.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MapsActivity;

    public final class OpenMapsDialogClickListener implements DialogInterface.OnClickListener {
        private final MainActivity2 activity;

        public OpenMapsDialogClickListener(MainActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int id) {
            MainActivity2 activity=this.activity;
            // open the maps activity
            activity.getSettingsLauncher().launch(new Intent(activity, MapsActivity.class), null);
        }
    }
