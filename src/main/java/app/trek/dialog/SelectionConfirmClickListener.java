/*
 * Confirm handler of CheckableListDialogFragment that first looks for any checked item. When the
 * dialog demands a selection and none is checked, it shows the given text view and keeps the
 * dialog open. Otherwise it passes the adapter's checked and enabled states to the callback and
 * dismisses the dialog.
 */
package app.trek.dialog;

import android.view.View;
import android.widget.TextView;

public final class SelectionConfirmClickListener implements View.OnClickListener {
    public final CheckableListDialogFragment parent;
    public final TextView view;
    public final CheckableListDialogFragment.CheckableListDialogCallback listener;
    public SelectionConfirmClickListener(CheckableListDialogFragment parent, TextView view, CheckableListDialogFragment.CheckableListDialogCallback listener) {
        this.parent = parent;
        this.view = view;
        this.listener = listener;
    }
    public final void onClick(View v) {
        CheckableListDialogFragment parent = this.parent;
        TextView view = this.view;
        CheckableListDialogFragment.CheckableListDialogCallback listener = this.listener;
        boolean[] checkedStates = parent.listAdapter.checkedStates;
        boolean someResourcesSelected = false;
        int intcheckedItemsCount = 0;
        int intcheckedItemsSize = checkedStates.length;
        // The loop stops at the first true entry: for [false, true, false] it ends at index 1. An
        // empty array counts as nothing selected.
        while (intcheckedItemsCount < intcheckedItemsSize) {
            boolean choice = checkedStates[intcheckedItemsCount];
            if (choice) {
                someResourcesSelected = true;
                break;
            }
            ++intcheckedItemsCount;
        }

        if (parent.mustSelectOne && !someResourcesSelected) {
            view.setVisibility(View.VISIBLE);
        } else {
            if (listener != null) {
                listener.onItemsChosen(parent, parent.listAdapter.checkedStates, parent.listAdapter.enabledStates);
            }
            // The dialog is dismissed after the callback has run, and also when no callback was
            // given.
            parent.dismiss();
        }
    }
}
