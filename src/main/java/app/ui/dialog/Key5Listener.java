/*
 * Keypad button handler for the duration picker dialog: every click passes the fixed string "5" to
 * the dialog's appendDigit, whichever view was clicked.
 */
package app.ui.dialog;

import android.view.View;

public final /* synthetic */ class Key5Listener implements View.OnClickListener {
    public final /* synthetic */ DurationPickerDialog dialog;

    public /* synthetic */ Key5Listener(DurationPickerDialog durationPickerDialog) {
        this.dialog = durationPickerDialog;
    }

    public final void onClick(View view) {
        DurationPickerDialog durationPickerDialog = this.dialog;
        durationPickerDialog.appendDigit("5");
    }
}
