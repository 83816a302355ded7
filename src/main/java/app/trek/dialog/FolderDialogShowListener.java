/*
 * Runs when the create-folder dialog appears: it opens the soft keyboard on the name field and
 * puts CreateFolderClickListener on the positive button.
 */
package app.trek.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

public final class FolderDialogShowListener implements DialogInterface.OnShowListener
{
    public final CreateFolderDialogFragment owner;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final TextView errorView;

    public FolderDialogShowListener(final CreateFolderDialogFragment owner, final androidx.appcompat.app.AlertDialog dialog, final TextView errorView) {
        this.owner = owner;
        this.dialog = dialog;
        this.errorView = errorView;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        final CreateFolderDialogFragment owner = this.owner;
        final androidx.appcompat.app.AlertDialog dialog = this.dialog;
        final TextView errorView = this.errorView;
        shared.utils.CommonUtils.showSoftKeyboard(owner.getActivity(), owner.folderNameEditText);
        // -1 is DialogInterface.BUTTON_POSITIVE. Replacing the button's own click handler means
        // the dialog no longer dismisses itself on OK, so it stays open until
        // CreateFolderClickListener calls dismiss().
        dialog.getButton(-1).setOnClickListener(new CreateFolderClickListener(owner, errorView, dialog));
    }
}
