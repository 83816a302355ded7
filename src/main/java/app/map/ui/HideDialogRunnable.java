/*
 * Dismisses the given message dialog when run, so the dismissal can be posted or delayed.
 */
package app.map.ui;

import app.trek.dialog.MessageDialogFragment;

public final class HideDialogRunnable implements Runnable {
    public final /* synthetic */ MessageDialogFragment owner;

    public /* synthetic */ HideDialogRunnable(MessageDialogFragment messageDialogFragment) {
        this.owner = messageDialogFragment;
    }

    public final void run() {
        this.owner.dismiss();
    }
}
