/*
 * Connects the OK and Cancel buttons of a CheckableListDialogFragment's AlertDialog once the
 * dialog is shown. OK gets a SelectionConfirmClickListener built from the owner, the error view
 * and the callback, and Cancel gets a DismissClickListener. The buttons are fetched in onShow
 * because AlertDialog creates them only when it is shown, so getButton returns null before that.
 */
package app.trek.dialog;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

public final class ButtonShowListener implements DialogInterface.OnShowListener {
    private final CheckableListDialogFragment owner;
    private final androidx.appcompat.app.AlertDialog alertDialog;
    private final TextView errorView;
    private final CheckableListDialogFragment.CheckableListDialogCallback callback;
    public ButtonShowListener(CheckableListDialogFragment owner, androidx.appcompat.app.AlertDialog alertDialog, TextView errorView, CheckableListDialogFragment.CheckableListDialogCallback callback) {
        this.owner = owner;
        this.alertDialog = alertDialog;
        this.errorView = errorView;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        CheckableListDialogFragment owner = this.owner;
        androidx.appcompat.app.AlertDialog alertDialog = this.alertDialog;
        TextView errorView = this.errorView;
        CheckableListDialogFragment.CheckableListDialogCallback callback = this.callback;

        Button ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // A listener set directly on the button replaces AlertDialog's own handler, so the dialog
        // no longer closes automatically on OK and stays open unless the new listener closes it.
        ok.setOnClickListener(new SelectionConfirmClickListener(owner, errorView, callback));
        cancel.setOnClickListener(new DismissClickListener(owner, callback));
    }
}
