/*
 * Builds a Material alert dialog around a list of checkable items taken from the fragment
 * arguments, with flags for single or multiple choice and for requiring one checked item.
 * onCreateDialog collects the items, the checked and enabled arrays and the host activity as
 * callback, wires a CheckableListAdapter into the inflated ListView, and leaves OK and Cancel
 * handling to ButtonShowListener once the dialog is shown. The adapter's checkedStates and
 * enabledStates are the shared state: onSaveInstanceState writes them out and a later
 * onCreateDialog reads them back. onSaveInstanceState uses listAdapter directly, so onCreateDialog
 * must have run first.
 */
package app.trek.dialog;

import android.view.View;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.at.prironor.R;

import java.util.ArrayList;

/**
 * Lets the user check or pick items from a list given in the arguments. The result goes to
 * getActivity() when it implements CheckableListDialogCallback.
 */
public class CheckableListDialogFragment extends androidx.fragment.app.DialogFragment
{
    /**
     * Created anew in each onCreateDialog; its checkedStates and enabledStates hold the live
     * selection that onSaveInstanceState saves.
     */
    public CheckableListAdapter listAdapter;
    /**
     * Read from the "must_select_at_least_one_item" argument; in single-choice mode it makes
     * onCreateDialog pre-check one item.
     */
    public boolean mustSelectOne = false;

    /**
     * Implemented by the host activity. onCreateDialog hands it to ShareResultListener and
     * ButtonShowListener; when the activity does not implement it, no item listener is set and
     * ButtonShowListener gets null.
     */
    public interface CheckableListDialogCallback
    {
        void onDialogCancelled(final CheckableListDialogFragment dialog);

        void onItemSelected2(final CheckableListDialogFragment dialog, final int position);

        void onItemsChosen(final CheckableListDialogFragment dialog, final boolean[] checkedItems, final boolean[] enabledItems);
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        String title;
        if (this.getArguments() == null) {
            title = "";
        }
        else {
            title = this.getArguments().getString("title");
        }
        final ArrayList<CheckableListAdapter.CheckableItem> list = new ArrayList<CheckableListAdapter.CheckableItem>();
        // Only entries that are CheckableItem instances are kept, in argument order. A missing
        // "items" list leaves the dialog empty, and the empty-list step below then hides the list.
        final ArrayList<Parcelable> parcelableArrayList = this.getArguments().getParcelableArrayList("items");
        if (parcelableArrayList != null) {
            for (final Parcelable parcelable : parcelableArrayList) {
                if (parcelable instanceof CheckableListAdapter.CheckableItem) {
                    list.add((CheckableListAdapter.CheckableItem)parcelable);
                }
            }
        }
        final boolean multiChoice = this.getArguments().getBoolean("is_multi_choice");
        this.mustSelectOne = this.getArguments().getBoolean("must_select_at_least_one_item");
        // Either array may be absent from the arguments, in which case it reaches the adapter as
        // null.
        final boolean[] checkedItems = this.getArguments().getBooleanArray("checked_items");
        final boolean[] enabledItems = this.getArguments().getBooleanArray("enabled_items");
        CheckableListDialogCallback callback;
        if (this.getActivity() instanceof CheckableListDialogCallback) {
            callback = (CheckableListDialogCallback)this.getActivity();
        }
        else {
            callback = null;
        }
        final com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this.getActivity(), 0);
        final LinearLayout linearLayout = new LinearLayout(this.getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // The layout is inflated straight into the wrapper, which then becomes the dialog's custom
        // view; the list, error text and divider views are all looked up inside it.
        this.getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_checkable_list, linearLayout);
        builder.setView(linearLayout);
        builder.setTitle(title);
        final ListView listView = linearLayout.findViewById(R.id.listView);
        final TextView textView = linearLayout.findViewById(R.id.textview_error);
        this.listAdapter = new CheckableListAdapter(this.getActivity(), listView, list, multiChoice, checkedItems, enabledItems);
        if (callback != null) {
            this.listAdapter.itemListener = new ShareResultListener(this, callback);
        }
        // On recreation the saved arrays replace the ones built from the arguments, so the user's
        // earlier picks survive a configuration change.
        if (bundle != null) {
            this.listAdapter.checkedStates = bundle.getBooleanArray("checked_items");
            this.listAdapter.enabledStates = bundle.getBooleanArray("enabled_items");
        }
        // Runs after the restore step, so even a restored selection gets this item checked. It
        // reads enabledItems from the arguments, not the restored states. Example: enabledItems
        // {false, false, true} gives n = 2; a null array or one with no true entry gives n = 0.
        if (!multiChoice && this.mustSelectOne) {
            // Check the first enabled item, or the first item when none is enabled
            int n = 0;
            if (enabledItems != null) {
                for (int index = 0; index < enabledItems.length; ++index) {
                    if (enabledItems[index]) {
                        n = index;
                        break;
                    }
                }
            }
            this.listAdapter.checkedStates[n] = true;
        }
        listView.setAdapter(this.listAdapter);
        // An empty list hides the list and both dividers.
        if (this.listAdapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            linearLayout.findViewById(R.id.firstDivider).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.secondDivider).setVisibility(View.GONE);
        }
        // Both buttons get null listeners here. ButtonShowListener is given the dialog, the error
        // view and the callback once the dialog shows, which is when the buttons exist.
        builder.setPositiveButton(R.string.common_ok, null);
        builder.setNegativeButton(R.string.common_cancel, null);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ButtonShowListener(this, dialog, textView, callback));
        return dialog;
    }

    /**
     * Saves under the same keys onCreateDialog reads back on restore.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        final CheckableListAdapter listAdapter = this.listAdapter;
        bundle.putBooleanArray("checked_items", listAdapter.checkedStates);
        bundle.putBooleanArray("enabled_items", listAdapter.enabledStates);
        super.onSaveInstanceState(bundle);
    }
}
