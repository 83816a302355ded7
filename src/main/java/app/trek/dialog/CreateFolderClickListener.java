/*
 * Validates the folder name typed in CreateFolderDialogFragment when the positive button is
 * tapped. On failure it shows an error and keeps the dialog open; on success it passes the name to
 * the host activity and dismisses. FolderDialogShowListener installs it after the dialog shows.
 */
package app.trek.dialog;

import android.view.View;
import android.widget.TextView;

import com.at.prironor.R;

import app.mapdb.WorkspaceFiles;

public final class CreateFolderClickListener implements View.OnClickListener
{
    public final CreateFolderDialogFragment owner;
    public final TextView errorView;
    public final androidx.appcompat.app.AlertDialog dialog;

    public CreateFolderClickListener(final CreateFolderDialogFragment owner, final TextView errorView, final androidx.appcompat.app.AlertDialog dialog) {
        this.owner = owner;
        this.errorView = errorView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        final CreateFolderDialogFragment owner = this.owner;
        final TextView errorView = this.errorView;
        final androidx.appcompat.app.AppCompatDialog dialog = this.dialog;
        final String name = owner.folderNameEditText.getText().toString();
        // The emptiness test uses the untrimmed text, so "  " passes it and is left to
        // isValidFileName. If that accepts "  trip ", the listener receives "trip".
        if (name.isEmpty()) {
            errorView.setText(R.string.ui_alertdialog_create_new_folder_empty_name_error);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        if (!WorkspaceFiles.isValidFileName(name)) {
            errorView.setText(R.string.ui_alertdialog_create_new_folder_invalid_name_error);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // Notifies getActivity() only if it implements CreateFolderListener, and passes the trimmed
        // text.
        if (owner.getActivity() instanceof CreateFolderDialogFragment.CreateFolderListener) {
            ((CreateFolderDialogFragment.CreateFolderListener)owner.getActivity()).onFolderNameEntered(owner, owner.folderNameEditText.getText().toString().trim());
        }
        dialog.dismiss();
    }
}
