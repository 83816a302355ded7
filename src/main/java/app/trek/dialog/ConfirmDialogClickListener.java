/*
 * Handles a click on the confirm button of the delete-confirmation dialog. It calls onConfirmed on
 * the fragment's activity only when that activity implements ConfirmDeleteListener; with any other
 * activity the click does nothing here.
 */
package app.trek.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final ConfirmDeleteDialogFragment fragment;
    public ConfirmDialogClickListener(ConfirmDeleteDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Fragment fragment = this.fragment;
        if (fragment.getActivity() instanceof ConfirmDeleteDialogFragment.ConfirmDeleteListener) {
            ConfirmDeleteDialogFragment.ConfirmDeleteListener listener = (ConfirmDeleteDialogFragment.ConfirmDeleteListener) fragment.getActivity();
            listener.onConfirmed();
        }
    }
}
