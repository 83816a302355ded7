/*
 * Keypad button handler for the duration picker dialog: every click passes the fixed string "00"
 * to the dialog's appendDigit, whichever view was clicked.
 */
package app.ui.dialog;

import android.view.View;

public final /* synthetic */ class Key00Listener implements View.OnClickListener {
    public final /* synthetic */ DurationPickerDialog dialog;

    public /* synthetic */ Key00Listener(DurationPickerDialog durationPickerDialog) {
        this.dialog = durationPickerDialog;
    }

    public final void onClick(View view) {
        DurationPickerDialog durationPickerDialog = this.dialog;
        durationPickerDialog.appendDigit("00");
    }
}
