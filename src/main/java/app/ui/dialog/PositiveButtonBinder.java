/*
 * Once the string picker dialog is shown, gives its positive button a StringPickerOkListener
 * carrying the minimum input length, so the input is checked before the dialog closes.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class PositiveButtonBinder
        implements
        DialogInterface.OnShowListener
{
    private final AlertDialog             dialog;
    private final StringPickerDialogFragment fragment;
    private final int                     minLength;

    public PositiveButtonBinder(AlertDialog                 alertDialog,
                                StringPickerDialogFragment  stringPickerDialogFragment,
                                int                         minInputTextLength)
    {
        this.dialog    = alertDialog;
        this.fragment  = stringPickerDialogFragment;
        this.minLength = minInputTextLength;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        // Set directly on the button, which exists only after show; this replaces the auto-dismiss
        // and leaves closing to that listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
              .setOnClickListener(new StringPickerOkListener(fragment, minLength));
    }
}
