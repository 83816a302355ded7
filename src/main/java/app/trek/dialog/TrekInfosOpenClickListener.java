package app.trek.dialog;

import android.view.View;

import e.b.a.j;
import e.b.a.u;

import java.io.File;

// Hands the file to the hosting activity, then dismisses the dialog
public final class TrekInfosOpenClickListener implements View.OnClickListener {
    public final TrekInfosDialog dialogFragment;
    public final File file;
    public final j alertDialog;
    public TrekInfosOpenClickListener(TrekInfosDialog dialogFragment, File file, j alertDialog) {
        this.dialogFragment = dialogFragment;
        this.file = file;
        this.alertDialog = alertDialog;
    }
    public final void onClick(View view) {
        TrekInfosDialog dialogFragment = this.dialogFragment;
        File file = this.file;
        final u alertDialog = this.alertDialog;

        // A host that does not implement TrekInfosListener gets no callback, but the dialog is
        // still dismissed.
        if (dialogFragment.s0() instanceof TrekInfosDialog.TrekInfosListener) {
            TrekInfosDialog.TrekInfosListener listener = (TrekInfosDialog.TrekInfosListener) dialogFragment.s0();
            listener.onOpen(dialogFragment, file);
        }

        // This handler replaces the button's default one, so the dialog has to be dismissed
        // explicitly.
        alertDialog.dismiss();
    }
}
