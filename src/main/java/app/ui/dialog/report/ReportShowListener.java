/*
 * Captures the comment field of the crash-report dialog once the AlertDialog is shown and stores
 * it in commentField. ReportSubmitListener then reads the typed text from that field when the
 * report is sent.
 */
package app.ui.dialog.report;

import android.content.DialogInterface;
import android.widget.EditText;

import com.at.prironor.commons.R;
import com.at.prironor.commons.ui.dialogs.CustomAcraReportDialog;

import androidx.appcompat.app.AlertDialog;

public final class ReportShowListener implements DialogInterface.OnShowListener {

    public final CustomAcraReportDialog dialog;
    public final AlertDialog alertDialog;

    /**
     * Must be registered on shownDialog before it is shown; if this callback never runs,
     * commentField keeps its previous value.
     */
    public ReportShowListener (final CustomAcraReportDialog reportDialog, final AlertDialog shownDialog) {
        dialog = reportDialog;
        alertDialog = shownDialog;
    }

    @Override
    public final void onShow (DialogInterface dialogInterface) {
        // the comment field only exists once the dialog is shown
        dialog.commentField = (EditText) alertDialog.findViewById (R.id.user_comment);
    }
}
