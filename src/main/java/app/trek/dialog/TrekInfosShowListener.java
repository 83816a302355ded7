/*
 * Completes TrekInfosDialog once it is shown, since AlertDialog.getButton returns null until then.
 * It puts TrekInfosConfirmClickListener on the positive button and, if the list it was given is
 * non-empty, TrekInfosOpenClickListener on the negative one. Those listeners close the dialog
 * themselves; the neutral button keeps its default close.
 */
package app.trek.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class TrekInfosShowListener implements DialogInterface.OnShowListener {
    public final TrekInfosDialog fragment;
    public final AlertDialog alertDialog;
    public final File file;
    public final ArrayList files;
    public TrekInfosShowListener(TrekInfosDialog fragment, AlertDialog alertDialog, File file, ArrayList files) {
        this.fragment = fragment;
        this.alertDialog = alertDialog;
        this.file = file;
        this.files = files;
    }
    public final void onShow(DialogInterface dialog) {
        TrekInfosDialog fragment = this.fragment;
        final AlertDialog alertDialog = this.alertDialog;
        File file = this.file;
        ArrayList files = this.files;

        Objects.requireNonNull(fragment);

        // Replace the buttons' default click handling
        alertDialog.getButton(-1).setOnClickListener(new TrekInfosConfirmClickListener(fragment, file, alertDialog));

        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. TrekInfosDialog
        // passes its share intents as this list and adds the negative button under the same
        // non-empty test.
        if (files.size() > 0) {
            alertDialog.getButton(-2).setOnClickListener(new TrekInfosOpenClickListener(fragment, file, alertDialog));
        }
    }
}
