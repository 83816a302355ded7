package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.at.prironor.R;

/**
 * Displays a create folder dialog.
 */
public class CreateFolderDialogFragment extends androidx.fragment.app.DialogFragment {

    // region Implements
    public interface CreateFolderListener {
        void onFolderNameEntered(CreateFolderDialogFragment fragment, String fileName);
    }
    //endregion

    // region Fields
    public EditText folderNameEditText;
    // endregion Fields

    //region Overrides DialogFragment
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder =
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity(), 0);
        dialogBuilder.setTitle(R.string.ui_alertdialog_create_new_folder_title);

        // Create the file name layout
        LinearLayout dialogView = new LinearLayout(getActivity());
        getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_file_name, dialogView);
        // The inflated layout becomes the dialog's view.
        dialogBuilder.setView(dialogView);
        folderNameEditText = dialogView.findViewById(R.id.file_name_edittext);
        folderNameEditText.setHint(R.string.ui_alertdialog_create_new_folder_edittext_hint);
        final TextView errorView = dialogView.findViewById(R.id.errorTextView);

        // Both buttons get no listener here; the show listener attached below receives the dialog
        // and the error view.
        dialogBuilder.setNegativeButton(R.string.common_cancel, null);
        dialogBuilder.setPositiveButton(R.string.common_ok, null);

        final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();

        // Restore the edittext's content after the dialog is recreated
        if (savedInstanceState != null) {
            // Runs after the view is set up, so saved text replaces whatever the layout started
            // with.
            String fileName = savedInstanceState.getString("folder-name-edittext-value");
            folderNameEditText.setText(fileName);
        }

        dialog.setOnShowListener(new FolderDialogShowListener(CreateFolderDialogFragment.this, dialog, errorView));

        return dialog;
    }

    /**
     * Writes the key that onCreateDialog reads back, and relies on onCreateDialog having created
     * the edit text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep the entered folder name when the dialog is recreated
        outState.putString("folder-name-edittext-value", folderNameEditText.getText().toString());
    }

    // endregion Overrides DialogFragment
}
