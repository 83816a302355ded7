/*
 * Handles the positive button of TrekInfosDialog once TrekInfosShowListener has installed it on
 * the button. It calls onConfirm with the fragment and file on the hosting activity if that
 * activity implements TrekInfosListener, then closes the dialog.
 */
package app.trek.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.io.File;

public final class TrekInfosConfirmClickListener implements View.OnClickListener {
    public final TrekInfosDialog dialogFragment;
    public final File file;
    public final AlertDialog alertDialog;
    public TrekInfosConfirmClickListener(TrekInfosDialog dialogFragment, File file, AlertDialog alertDialog) {
        this.dialogFragment = dialogFragment;
        this.file = file;
        this.alertDialog = alertDialog;
    }

    public final void onClick(View view) {
        TrekInfosDialog dialogFragment = this.dialogFragment;
        File file = this.file;
        final AppCompatDialog alertDialog = this.alertDialog;

        if (dialogFragment.getActivity() instanceof TrekInfosDialog.TrekInfosListener) {
            TrekInfosDialog.TrekInfosListener listener = (TrekInfosDialog.TrekInfosListener) dialogFragment.getActivity();
            listener.onConfirm(dialogFragment, file);
        }

        // Setting a listener directly on the button replaces AlertDialog's automatic close. This
        // dismiss is therefore what closes the dialog, whether or not the activity was notified.
        alertDialog.dismiss();
    }
}
