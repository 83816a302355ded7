package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.at.prironor.R;

import e.p.a.l;
import f.e.b.b.m.b_2;

/**
 * Confirmation shown before deleting treks. Cancel has no listener, and the deletion path goes
 * only through the positive button's ConfirmDialogClickListener.
 */
public class ConfirmDeleteDialogFragment extends l {

    public interface ConfirmDeleteListener {
        void onConfirmed();
    }

    @Override
    public Dialog W1(Bundle savedInstanceState) {
        // create builder
        final b_2 dialogBuilder = new b_2(s0(), 0);
        // set title
        dialogBuilder.n(R.string.ui_alertdialog_delete_treks_confirmation_title);
        // set message
        dialogBuilder.i(R.string.ui_alertdialog_delete_treks_confirmation_message);
        // set icon
        dialogBuilder.a_4.c = R.drawable.ic_action_warning_dark;
        // set cancel button
        dialogBuilder.j(R.string.common_cancel, null);
        // set delete button
        dialogBuilder.l(R.string.ui_alertdialog_delete_treks_confirmation_positive_button, new ConfirmDialogClickListener(this));
        return dialogBuilder.a();
    }
}
