package app.trek.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;


import app.map.tile.AppUtils;
import app.mapdb.WorkspaceFiles;
import com.at.prironor.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog showing a trek file's name, size and location.
 */
public class TrekInfosDialog extends androidx.fragment.app.DialogFragment {
    // region LISTENER
    public interface TrekInfosListener {
        void onOpen(TrekInfosDialog dialogFragment, File file);
        void onConfirm(TrekInfosDialog dialogFragment, File file);
    }
    // endregion

    // region LIFECYCLE
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        final File file = (File)arguments.getSerializable("EXTRA_FILE");
        // "EXTRA_FILE" is required; without it the dialog fails immediately instead of showing
        // empty details.
        if (file == null) { throw new RuntimeException("TrekInfosDialog needs a file"); }
        if (getContext() == null) { throw new RuntimeException("TrekInfosDialog needs a context"); }

        // Build the dialog
        com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity(), 0);
        dialogBuilder.setTitle(R.string.treks_activity_trek_infos_dialog_title);
        LinearLayout dialogView = new LinearLayout(getActivity());
        getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_trek_info, dialogView);
        // Use the inflated layout as the dialog's custom view
        dialogBuilder.setView(dialogView);

        // Fill in the file details
        final TextView nameTextView = dialogView.findViewById(R.id.file_name_textview);
        final TextView sizeTextView = dialogView.findViewById(R.id.file_size_textview);
        final TextView locationTextView = dialogView.findViewById(R.id.file_location_textview);

        nameTextView.setText(file.getName());
        sizeTextView.setText(shared.utils.CommonUtils.formatFileSize(file.length()));
        // The inflated text holds a "$1" placeholder that becomes the absolute path, so it must be
        // read before being overwritten.
        String location = locationTextView.getText().toString().replace("$1", file.getAbsolutePath());
        locationTextView.setText(location);

        // Look for apps able to open a copy of the file in the temp directory
        File destinationFile = new File(WorkspaceFiles.internalTempDirectory(getContext()), file.getName());
        // These intents target a same-named path in the temp directory. Only the list's size
        // matters here, and the same list is passed to the show listener.
        ArrayList<Intent> intents = AppUtils.getShareFileIntents(getActivity(), destinationFile, "application/vnd.google-earth.*");

        // Neutral button without listener
        dialogBuilder.setNeutralButton(R.string.common_ok, null);
        // No listeners are set here. TrekInfosShowListener replaces the buttons' click handling
        // once the dialog is shown.
        dialogBuilder.setPositiveButton(R.string.treks_activity_trek_infos_dialog_positive_button, null);

        // Only add the open button if we found some compatible apps
        if (intents.size() > 0) {
            dialogBuilder.setNegativeButton(R.string.treks_activity_trek_infos_dialog_negative_button, null);
        }

        // CREATE DIALOG
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new TrekInfosShowListener(this, alertDialog, file, intents));

        return alertDialog;
    }
    // endregion
}
