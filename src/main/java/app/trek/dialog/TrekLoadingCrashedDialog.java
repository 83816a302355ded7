package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.at.prironor.R;
import e.p.a.l;

/**
 * Offers to report a trek loading crash. The positive button builds the report mail, and the
 * negative button only closes the dialog.
 */
public class TrekLoadingCrashedDialog extends l {
    @Override
    public Dialog W1(Bundle savedInstanceState) {
        f.e.b.b.m.b_2 builder = new f.e.b.b.m.b_2(this.s0(), 0);
        builder.n(R.string.ui_alertdialog_trek_loading_crashed_title);
        builder.i(R.string.ui_alertdialog_trek_loading_crashed_message);
        builder.j(R.string.ui_alertdialog_trek_loading_crashed_negative_button, null);
        builder.l(R.string.ui_alertdialog_trek_loading_crashed_positive_button, new CrashReportEmailListener(this));
        return builder.a();
    }
}
