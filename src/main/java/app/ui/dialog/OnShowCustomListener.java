/*
 * Runs when the save-as dialog is shown: it stores the positive button on the fragment, sets its
 * first state, then gives it a SaveAsClickListener holding the name field, path, message view,
 * extras and dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class OnShowCustomListener
        implements
        DialogInterface.OnShowListener
{
    private final SaveAsDialog         fragment;
    private final AlertDialog          dialog;
    private final EditText             input;
    private final String               name;
    private final TextView             label;
    private final Bundle               extras;

    public OnShowCustomListener(SaveAsDialog  fragment,
                                AlertDialog   alertDialog,
                                EditText      editText,
                                String        path,
                                TextView      msgView,
                                Bundle        argExtras)
    {
        this.fragment = fragment;
        this.dialog   = alertDialog;
        this.input    = editText;
        this.name     = path;
        this.label    = msgView;
        this.extras   = argExtras;
    }

    @Override
    public final void onShow(DialogInterface interf)
    {
        // The button exists only after show; keeping it on the fragment lets updateOkButton reach
        // it later.
        fragment.positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Passes true only when exactly one root folder exists, so one folder gives true and two
        // give false.
        fragment.updateOkButton(fragment.rootFolders.length == 1);

        fragment.positiveButton.setOnClickListener
        (
            new SaveAsClickListener(fragment, input, name, label, extras, dialog)
        );
    }
}
