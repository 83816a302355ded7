/*
 * Dialog button listener that opens the system location-source settings screen through the
 * presenter's permissionLauncher. Which button was pressed is ignored.
 */
package app.map.ui;

import android.content.DialogInterface;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ MapPresenter owner;

    public /* synthetic */ LocationSettingsClickListener(MapPresenter userLocationController) {
        this.owner = userLocationController;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        MapPresenter userLocationController = this.owner;
        Intrinsics.checkNotNullParameter(userLocationController, "this$0");
        // Launching through permissionLauncher sends the return from the settings screen back to
        // that launcher's callback, which is not handled here.
        userLocationController.permissionLauncher.launch(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), null);
    }
}
