/*
 * Once the picker dialog is shown, sets a TileSamplePickerClickListener for the owning fragment
 * and dialog on the OK button. This must happen in onShow because getButton returns null before
 * then, and a listener set directly on the button stops the dialog from closing by itself.
 */
package app.trek.dialog;

import android.content.DialogInterface;
import android.widget.Button;

public final class TileSampleShowListener implements DialogInterface.OnShowListener {
    private final TileSamplePickerDialog fragment;
    private final androidx.appcompat.app.AlertDialog alertDialog;
    public TileSampleShowListener(TileSamplePickerDialog fragment, androidx.appcompat.app.AlertDialog alertDialog) {
        this.fragment = fragment;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        TileSamplePickerDialog owner = this.fragment;
        androidx.appcompat.app.AlertDialog alertDialog = this.alertDialog;
        Button buttonOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOK.setOnClickListener(new TileSamplePickerClickListener(owner, alertDialog));
    }
}
