/*
 * Stateless dialog button listener that cancels whichever dialog it is attached to, so the single
 * INSTANCE can be shared by many dialogs.
 */
package app.map.ui;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public static final DialogCancelListener INSTANCE = new DialogCancelListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
