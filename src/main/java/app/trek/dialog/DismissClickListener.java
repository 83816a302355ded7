/*
 * Handles a click on the list dialog's cancel button by notifying the callback, if one is set, and
 * then closing the owning CheckableListDialogFragment.
 */
package app.trek.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    private final CheckableListDialogFragment dialog;
    private final CheckableListDialogFragment.CheckableListDialogCallback callback;
    public DismissClickListener(CheckableListDialogFragment dialog, CheckableListDialogFragment.CheckableListDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        CheckableListDialogFragment dialog = this.dialog;
        CheckableListDialogFragment.CheckableListDialogCallback callback = this.callback;

        // The callback is optional. When set, it hears of the cancel before dismiss() is called.
        if (callback != null)
            callback.onDialogCancelled(dialog);
        // The dialog is closed whether or not a callback is set, so a null callback never keeps it
        // open.
        dialog.dismiss();
    }
}
