package app.ui.dialog.report;

import android.content.DialogInterface;

import com.at.prironor.commons.ui.dialogs.CustomAcraReportDialog;

public final class ReportSubmitListener implements DialogInterface.OnClickListener {

    public final CustomAcraReportDialog dialog;

    public ReportSubmitListener (final CustomAcraReportDialog dialog_) {
        dialog = dialog_;
    }

    @Override
    public final void onClick (DialogInterface ignored, int which) {
        // the report is sent on a background thread together with the user comment
        dialog.crashReporter.sendCrash (dialog.commentField.getText ().toString (), null);
        // finish() runs right after the thread starts, without waiting for it. The comment text
        // was already read on this thread.
        dialog.finish ();
    }
}
