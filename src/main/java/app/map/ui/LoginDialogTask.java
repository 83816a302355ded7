/*
 * Opens a login dialog on the activity's support fragment manager, tagged "IGN_RANDO_LOGIN_DIALOG"
 * so the manager can find it later.
 */
package app.map.ui;

import app.ui.dialog.IgnLoginDialog;

// Shows the IGN login dialog
public final class LoginDialogTask implements Runnable {
    public final MapFragment mapFragment;

    public LoginDialogTask(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        IgnLoginDialog.newInstance().show(mapFragment.activity.getSupportFragmentManager(), "IGN_RANDO_LOGIN_DIALOG");

    }

}
