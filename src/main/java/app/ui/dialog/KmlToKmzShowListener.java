/*
 * Runs once the conversion dialog is shown and replaces its positive button's click handling with
 * KmlToKmzClickListener, passing on the same fragment, field, source file, error text and dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class KmlToKmzShowListener
        implements
        DialogInterface.OnShowListener
{
    private final KmlToKmzDialog fragment;
    private final AlertDialog  dialog;
    private final EditText     input;
    private final File         file;
    private final TextView     errorText;

    public KmlToKmzShowListener(KmlToKmzDialog fragment,
                                AlertDialog   alertDialog,
                                EditText      editText,
                                File          inputFile,
                                TextView      textViewError)
    {
        this.fragment  = fragment;
        this.dialog    = alertDialog;
        this.input     = editText;
        this.file      = inputFile;
        this.errorText = textViewError;
    }

    @Override
    public final void onShow(DialogInterface interf)
    {
        // The button exists only after the dialog is shown; a listener set on it directly replaces
        // the default auto-dismiss, so the dialog closes only when the click listener calls
        // dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
              .setOnClickListener(new KmlToKmzClickListener(fragment, input, file, errorText, dialog));
    }
}
