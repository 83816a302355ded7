package app.trek.dialog;

import android.content.DialogInterface;

import e.p.a.m;

/**
 * Calls onConfirmed only when the host implements ConfirmDeleteListener. Which button was pressed
 * is ignored.
 */
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final ConfirmDeleteDialogFragment fragment;
    public ConfirmDialogClickListener(ConfirmDeleteDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        m fragment = this.fragment;
        if (fragment.s0() instanceof ConfirmDeleteDialogFragment.ConfirmDeleteListener) {
            ConfirmDeleteDialogFragment.ConfirmDeleteListener listener = (ConfirmDeleteDialogFragment.ConfirmDeleteListener) fragment.s0();
            listener.onConfirmed();
        }
    }
}
