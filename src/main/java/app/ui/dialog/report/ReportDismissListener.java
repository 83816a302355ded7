/*
 * Handles the button that declines sending a crash report: it cancels pending reports through the
 * dialog's crashReporter and then calls finish, the same steps ReportCancelListener takes.
 */
package app.ui.dialog.report;

import android.content.DialogInterface;

import com.at.prironor.commons.ui.dialogs.CustomAcraReportDialog;

public final class ReportDismissListener implements DialogInterface.OnClickListener {

    public final CustomAcraReportDialog dialog;

    public ReportDismissListener (final CustomAcraReportDialog dialog_) {
        dialog = dialog_;
    }

    @Override
    public final void onClick (DialogInterface ignored, int which) {
        dialog.crashReporter.cancelReports();
        dialog.finish ();
    }
}
