/*
 * Dialog telling the user that loading a trek crashed. Its negative button only closes it, and its
 * positive button hands off to CrashReportEmailListener.
 */
package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.at.prironor.R;
import androidx.fragment.app.DialogFragment;

public class TrekLoadingCrashedDialog extends androidx.fragment.app.DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this.getActivity(), 0);
        builder.setTitle(R.string.ui_alertdialog_trek_loading_crashed_title);
        builder.setMessage(R.string.ui_alertdialog_trek_loading_crashed_message);
        builder.setNegativeButton(R.string.ui_alertdialog_trek_loading_crashed_negative_button, null);
        // That listener reads EXTRA_TREK_FILE, EXTRA_TREK_URL, EXTRA_TREK_URI and EXTRA_EXCEPTION
        // from this fragment's arguments, so the arguments must be set before the click.
        builder.setPositiveButton(R.string.ui_alertdialog_trek_loading_crashed_positive_button, new CrashReportEmailListener(this));
        return builder.create();
    }
}
