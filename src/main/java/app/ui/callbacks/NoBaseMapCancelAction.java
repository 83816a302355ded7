/*
 * Dialog button action that starts MapsActivity through the activity's mapsReloadLauncher, so the
 * result returns to that launcher's callback. The dialog and the pressed button index are not
 * used.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MapsActivity;

public final class NoBaseMapCancelAction implements DialogInterface.OnClickListener {
    public final MainActivity2 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mapsReloadLauncher.launch(new Intent(activity, MapsActivity.class), null);
    }

    public NoBaseMapCancelAction(MainActivity2 activity) {
        super();
        this.activity = activity;
    }
}
