package com.at.prironor.commons.ui.dialogs;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;

import com.at.prironor.commons.R;

import app.ui.dialog.report.ReportCancelListener;
import app.ui.dialog.report.ReportDismissListener;
import app.ui.dialog.report.ReportShowListener;
import app.ui.dialog.report.ReportSubmitListener;

import e.b.a.j;
import e.b.a.m;

import f.e.b.b.m.b_2;

public class CustomAcraReportDialog extends m
{
    public h.a.j.c crashReporter;
    public EditText commentField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // remove title bar
        n0().u(Window.FEATURE_NO_TITLE);

        crashReporter = new h.a.j.c(this, this.getIntent());

        b_2 builder = new b_2(this, 0);
        builder.a_4.c = R.drawable.ic_bug_dark;
        builder.n(R.string.crash_dialog_title);
        AlertController.b_2 params = builder.a_4;
        params.u = null;
        params.t = R.layout.dialog_custom_acra_report;

        builder.l(R.string.crash_send_button, new ReportSubmitListener(this));
        builder.j(R.string.common_cancel, new ReportDismissListener(this));
        builder.a_4.o = new ReportCancelListener(this);

        j dialog = builder.a();
        dialog.setOnShowListener(new ReportShowListener(this, dialog));
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
