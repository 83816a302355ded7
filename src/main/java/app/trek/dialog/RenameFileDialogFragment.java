package app.trek.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import app.mapdb.WorkspaceFiles;
import com.at.prironor.R;

/**
 * Asks for a new file name.
 */
public class RenameFileDialogFragment extends androidx.fragment.app.DialogFragment {

    // region Implements
    public interface RenameFileListener {
        void onFileRenamed(RenameFileDialogFragment fragment, String fileName);
    }
    // endregion Implements

    // region Fields
    public EditText fileNameEditText;
    // endregion Fields

    //region Overrides DialogFragment
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set, or this throws; a missing file name leaves the edit text empty.
        String fileName = getArguments().getString("EXTRA_FILE_NAME");

        com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder (getActivity(), 0);
        dialogBuilder.setTitle(R.string.ui_alertdialog_rename_file_title);

        // Create the file name layout
        LinearLayout dialogView = new LinearLayout(getActivity());
        getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_file_name, dialogView);
        dialogBuilder.setView(dialogView);
        fileNameEditText = dialogView.findViewById(R.id.file_name_edittext);
        fileNameEditText.setHint(R.string.ui_alertdialog_rename_file_edittext_hint);
        // The argument name is shown first and replaced below by any saved text.
        fileNameEditText.setText(fileName);
        final TextView errorView = dialogView.findViewById(R.id.errorTextView);

        dialogBuilder.setNegativeButton(R.string.common_cancel, null);
        dialogBuilder.setPositiveButton(R.string.common_ok, null);
        final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();

        // Restore the edittext's content after the dialog is recreated
        if (savedInstanceState != null) {
            String databaseName = savedInstanceState.getString(
                    "file-name-edittext-value");
            fileNameEditText.setText(databaseName);
        }

        // The ok handler is attached in onShow so a rejected name keeps the dialog open with the
        // error shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Show the soft keyboard
                shared.utils.CommonUtils.showSoftKeyboard(getActivity(), fileNameEditText);

                // Assign a callback for the ok button *after* onShow to prevent
                // automatic dismissal on button press
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Make sure the user enters a file name
                                String fileName = fileNameEditText.getText().toString();

                                // Only a truly empty name gets this error; a name of only spaces
                                // goes on to the validity check.
                                if (fileName.isEmpty()) {
                                    errorView.setText(R.string.ui_alertdialog_rename_file_empty_name_error);
                                    errorView.setVisibility(View.VISIBLE);
                                } else if (!WorkspaceFiles.isValidFileName(fileName)) {
                                    errorView.setText(R.string.ui_alertdialog_rename_file_invalid_name_error);
                                    errorView.setVisibility(View.VISIBLE);
                                } else {
                                    // Check if parent implements the listener needed to handle the update event
                                    if (getActivity() instanceof RenameFileListener) {
                                        RenameFileListener activity = (RenameFileListener) getActivity();
                                        activity.onFileRenamed(RenameFileDialogFragment.this, fileNameEditText.getText().toString());
                                    }

                                    dialog.dismiss();
                                }
                            }
                        });
            }
        });

        return dialog;
    }

    /**
     * Writes the key that onCreateDialog reads back, and relies on onCreateDialog having created
     * the edit text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep the entered file name when the dialog is recreated
        outState.putString("file-name-edittext-value", fileNameEditText.getText().toString());
    }

    // endregion Overrides DialogFragment
}
