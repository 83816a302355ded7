/*
 * Shows a Material confirmation dialog for deleting treks, with a warning icon, title and message.
 * Its cancel button only closes the dialog. Its delete button sends clicks to a
 * ConfirmDialogClickListener built with this fragment. ConfirmDeleteListener declares a single
 * onConfirmed callback.
 */
package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.at.prironor.R;

import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmDeleteDialogFragment extends androidx.fragment.app.DialogFragment {

    public interface ConfirmDeleteListener {
        void onConfirmed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create builder
        final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity(), 0);
        // set title
        dialogBuilder.setTitle(R.string.ui_alertdialog_delete_treks_confirmation_title);
        // set message
        dialogBuilder.setMessage(R.string.ui_alertdialog_delete_treks_confirmation_message);
        // set icon
        dialogBuilder.setIcon(R.drawable.ic_action_warning_dark);
        // set cancel button
        dialogBuilder.setNegativeButton(R.string.common_cancel, null);
        // set delete button
        dialogBuilder.setPositiveButton(R.string.ui_alertdialog_delete_treks_confirmation_positive_button, new ConfirmDialogClickListener(this));
        return dialogBuilder.create();
    }
}
