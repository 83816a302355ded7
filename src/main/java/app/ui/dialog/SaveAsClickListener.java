/*
 * Checks the file name typed in a save-as dialog when its button is clicked. If the name passes,
 * it reports the destination through the fragment result API and closes the dialog. The
 * destination is the explorer's current folder plus the name, with the extension added when one is
 * given. The checks run in order (empty name, invalid name, name clash), and the first one that
 * fails fills the error view and keeps the dialog open.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.mapdb.WorkspaceFiles;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;


import com.at.prironor.R;

import java.io.File;

public final class SaveAsClickListener implements View.OnClickListener {
    private final SaveAsDialog owner;
    private final EditText nameInput;
    private final String extension;
    private final TextView errorView;
    private final Bundle extraData;
    private final AlertDialog alertDialog;
    public SaveAsClickListener(SaveAsDialog owner, EditText nameInput, String extension, TextView errorView, Bundle extraData, AlertDialog alertDialog) {
        this.owner = owner;
        this.nameInput = nameInput;
        this.extension = extension;
        this.errorView = errorView;
        this.extraData = extraData;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        SaveAsDialog owner = this.owner;
        EditText nameInput = this.nameInput;
        String extension = this.extension;
        TextView errorView = this.errorView;
        Bundle extraData = this.extraData;
        AppCompatDialog alertDialog = this.alertDialog;

        String input = nameInput.getText().toString();
        // With extension gpx and input walk, the file is walk.gpx. A null or empty extension
        // leaves the input unchanged.
        File destinationFile = new File(owner.fileExplorer.currentFolder, extension != null && !extension.isEmpty()?
                input + "." + extension : input);
        // A clash means some file in the folder has the same WorkspaceFiles.baseName as the
        // destination. Full names are not compared.
        boolean fileExists = false;
        if (destinationFile.getParentFile() != null) {
            File[] files = destinationFile.getParentFile().listFiles();
            // listFiles returns null when the folder is missing or cannot be read, in which case
            // no clash is reported.
            if (files != null) {
                String inputFileName = WorkspaceFiles.baseName(destinationFile);
                for (File file : files) {
                    if (inputFileName.equals(WorkspaceFiles.baseName(file))) {
                        fileExists = true;
                        break;
                    }
                }
            }
        }

        // The clash scan runs before these checks, but its result only matters once the name is
        // non-empty and valid.
        if (input.isEmpty()) {
            errorView.setText(R.string.ui_alertdialog_save_as_empty_filename_error);
            errorView.setVisibility(View.VISIBLE);

        } else if (!WorkspaceFiles.isValidFileName(input)) {
            errorView.setText(R.string.ui_alertdialog_save_as_invalid_filename_error);
            errorView.setVisibility(View.VISIBLE);

        } else if (fileExists) {
            errorView.setText(R.string.ui_alertdialog_save_as_file_exists_error);
            errorView.setVisibility(View.VISIBLE);

        } else {
            // Without a tag no result is sent, but the dialog still closes.
            if (owner.getTag() != null) {
                Bundle result = new Bundle();
                result.putSerializable("RESULT_DESTINATION", destinationFile);
                // extraData is returned exactly as the dialog received it.
                result.putBundle("RESULT_EXTRA_DATA", extraData);
                owner.getParentFragmentManager().setFragmentResult(owner.getTag(), result);
            }
            alertDialog.dismiss();
        }
    }
}
