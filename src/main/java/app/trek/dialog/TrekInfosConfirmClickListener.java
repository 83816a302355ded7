package app.trek.dialog;

import android.view.View;

import e.b.a.j;
import e.b.a.u;

import java.io.File;

/**
 * Positive-button handler for TrekInfosDialog. It calls onConfirm when the host implements
 * TrekInfosListener, then dismisses in either case.
 */
public final class TrekInfosConfirmClickListener implements View.OnClickListener {
    public final TrekInfosDialog dialogFragment;
    public final File file;
    public final j alertDialog;
    public TrekInfosConfirmClickListener(TrekInfosDialog dialogFragment, File file, j alertDialog) {
        this.dialogFragment = dialogFragment;
        this.file = file;
        this.alertDialog = alertDialog;
    }

    public final void onClick(View view) {
        TrekInfosDialog dialogFragment = this.dialogFragment;
        File file = this.file;
        final u alertDialog = this.alertDialog;

        if (dialogFragment.s0() instanceof TrekInfosDialog.TrekInfosListener) {
            TrekInfosDialog.TrekInfosListener listener = (TrekInfosDialog.TrekInfosListener) dialogFragment.s0();
            listener.onConfirm(dialogFragment, file);
        }

        // Explicit dismissal is needed because this replaces the button's default handler.
        alertDialog.dismiss();
    }
}
