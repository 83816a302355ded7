/*
 * ACRA opens this activity in place of its own crash dialog, because @AcraDialog in
 * FreeApplication names it. It builds a CrashReportDialogHelper from its launch Intent and shows a
 * Material alert dialog. The send, cancel, dismiss and show events each go to a separate listener
 * class, and each listener is given this activity. The public fields crashReporter and
 * commentField are the state those listeners can reach through the activity.
 */
package com.at.prironor.commons.ui.dialogs;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.at.prironor.commons.R;

import app.ui.dialog.report.ReportCancelListener;
import app.ui.dialog.report.ReportDismissListener;
import app.ui.dialog.report.ReportShowListener;
import app.ui.dialog.report.ReportSubmitListener;

import androidx.appcompat.app.AppCompatActivity;
import org.acra.dialog.CrashReportDialogHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CustomAcraReportDialog extends AppCompatActivity
{
    public CrashReportDialogHelper crashReporter;
    public EditText commentField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // remove title bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // The helper is built from the Intent that ACRA used to start this activity, so it is tied
        // to that pending report.
        crashReporter = new CrashReportDialogHelper(this, this.getIntent());

        // A theme override of 0 keeps the context's default alert dialog theme.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
        builder.setIcon(R.drawable.ic_bug_dark);
        builder.setTitle(R.string.crash_dialog_title);
        builder.setView(R.layout.dialog_custom_acra_report);

        builder.setPositiveButton(R.string.crash_send_button, new ReportSubmitListener(this));
        builder.setNegativeButton(R.string.common_cancel, new ReportDismissListener(this));
        builder.setOnCancelListener(new ReportCancelListener(this));

        AlertDialog dialog = builder.create();
        // Views from the layout given to setView only exist once the dialog is created and shown,
        // so the show listener is handed the dialog in order to reach them.
        dialog.setOnShowListener(new ReportShowListener(this, dialog));
        // Touching outside the dialog does nothing. Leaving it takes a button press, or a back
        // press that goes to ReportCancelListener.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
