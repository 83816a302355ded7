/*
 * Opens the IgnLoginDialog through the activity's support fragment manager under a fixed tag, so
 * the dialog can later be found by that tag.
 */
package app.map.ui;

import app.ui.dialog.IgnLoginDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ShowLoginDialogRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ ShowLoginDialogRunnable(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        IgnLoginDialog.newInstance().show(mapFragment.activity.getSupportFragmentManager(), "IGN_RANDO_LOGIN_DIALOG");
    }
}
