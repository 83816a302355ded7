/*
 * Pairs a CheckableListDialogFragment with its callback as a
 * CheckableListAdapter.OnItemCheckListener, keeping both in public final fields set once by the
 * constructor.
 */
package app.trek.dialog;

public final class ShareResultListener implements CheckableListAdapter.OnItemCheckListener {
    public final CheckableListDialogFragment owner;
    public final CheckableListDialogFragment.CheckableListDialogCallback callback;
    public ShareResultListener(CheckableListDialogFragment owner, CheckableListDialogFragment.CheckableListDialogCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
