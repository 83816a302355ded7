/*
 * Ends the crash-report dialog when the user cancels it rather than pressing a button. Pending
 * reports are dropped through the dialog's crashReporter, and then the dialog's finish is called.
 */
package app.ui.dialog.report;

import android.content.DialogInterface;

import com.at.prironor.commons.ui.dialogs.CustomAcraReportDialog;

/**
 * Cancelling takes the same steps as ReportDismissListener: crashReporter.cancelReports() first,
 * then finish().
 */
public final class ReportCancelListener implements DialogInterface.OnCancelListener {

    public final CustomAcraReportDialog dialog;

    public ReportCancelListener (final CustomAcraReportDialog dialog_) {
        dialog = dialog_;
    }

    @Override
    public final void onCancel (final DialogInterface ignored) {
        // Runs before finish, so the reports are cancelled while the dialog is still in place.
        dialog.crashReporter.cancelReports();
        dialog.finish ();
    }
}
