/*
 * On a dialog button click, starts MapsActivity through the activity's settings launcher, so its
 * result goes back to that launcher's callback. The clicked button index is ignored.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MapsActivity;

public final class OpenMapsDialogClickListener2 implements DialogInterface.OnClickListener {
    public final MainActivity2 activity;

    public OpenMapsDialogClickListener2(MainActivity2 act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final var act = activity;
        final Intent intent = new Intent(act, MapsActivity.class);
        // Null options means the launch uses no extra activity options.
        act.getSettingsLauncher().launch(intent, null);
    }
}
