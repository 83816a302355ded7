/*
 * Click handler that TrekInfosShowListener puts on the negative button of TrekInfosDialog, only
 * when share intents for the file were found. It calls onOpen on activities that implement
 * TrekInfosListener.
 */
package app.trek.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.io.File;

// Hands the file to the hosting activity, then dismisses the dialog
public final class TrekInfosOpenClickListener implements View.OnClickListener {
    public final TrekInfosDialog dialogFragment;
    public final File file;
    public final AlertDialog alertDialog;
    public TrekInfosOpenClickListener(TrekInfosDialog dialogFragment, File file, AlertDialog alertDialog) {
        this.dialogFragment = dialogFragment;
        this.file = file;
        this.alertDialog = alertDialog;
    }
    public final void onClick(View view) {
        TrekInfosDialog dialogFragment = this.dialogFragment;
        File file = this.file;
        final AppCompatDialog alertDialog = this.alertDialog;

        // Other activities get no call, but the dismiss below still runs, because this listener
        // replaced the button's automatic close.
        if (dialogFragment.getActivity() instanceof TrekInfosDialog.TrekInfosListener) {
            TrekInfosDialog.TrekInfosListener listener = (TrekInfosDialog.TrekInfosListener) dialogFragment.getActivity();
            listener.onOpen(dialogFragment, file);
        }

        alertDialog.dismiss();
    }
}
