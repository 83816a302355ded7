package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.at.prironor.R;

/**
 * Displays a create folder dialog.
 */
public class CreateFolderDialogFragment extends e.p.a.l {

    // region Implements
    public interface CreateFolderListener {
        void onFolderNameEntered(CreateFolderDialogFragment fragment, String fileName);
    }
    //endregion

    // region Fields
    public EditText folderNameEditText;
    // endregion Fields

    //region Overrides e.p.a.l
    @Override
    public Dialog W1(Bundle savedInstanceState) {

        f.e.b.b.m.b_2 dialogBuilder =
                new f.e.b.b.m.b_2(s0(), 0);
        dialogBuilder.n(R.string.ui_alertdialog_create_new_folder_title);

        // Create the file name layout
        LinearLayout dialogView = new LinearLayout(s0());
        s0().getLayoutInflater().inflate(R.layout.ui_dialog_file_name, dialogView);
        // The inflated layout becomes the dialog's view.
        AlertController.b_2 params = dialogBuilder.a_4;
        params.u = dialogView;
        params.t = 0;
        folderNameEditText = dialogView.findViewById(R.id.file_name_edittext);
        folderNameEditText.setHint(R.string.ui_alertdialog_create_new_folder_edittext_hint);
        final TextView errorView = dialogView.findViewById(R.id.errorTextView);

        // Both buttons get no listener here; the show listener attached below receives the dialog
        // and the error view.
        dialogBuilder.j(R.string.common_cancel, null);
        dialogBuilder.l(R.string.common_ok, null);

        final e.b.a.j dialog = dialogBuilder.a();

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
     * Writes the key that W1 reads back, and relies on W1 having created the edit text.
     */
    @Override
    public void s1(Bundle outState) {
        // Keep the entered folder name when the dialog is recreated
        outState.putString("folder-name-edittext-value", folderNameEditText.getText().toString());
    }

    // endregion Overrides e.p.a.l
}
