/*
 * Shows a save-as dialog with a folder browser over the given root folders, a file name field with
 * an optional fixed extension, an error label and an optional info text for the IGN Rando folder.
 * Every setting comes from the arguments bundle read in onCreateDialog. The browser calls back
 * through FileActionListener, and onFileOpened toggles the info text and enables OK only while a
 * current folder exists. OK's handling is left to OnShowCustomListener, which receives the name
 * field, extension, error label and the EXTRA_DATA bundle.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.at.prironor.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;


import app.mapdb.WorkspaceFiles;
import app.gallery.FileExplorerAdapter;
import shared.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class SaveAsDialog extends DialogFragment implements FileExplorerAdapter.FileActionListener {

    /**
     * Used both as the builder's theme override and as the empty-list count in the hide check.
     */
    private static final int DEFAULT_VALUE = 0;
    public FileExplorerAdapter fileExplorer;
    public TextView ignRandoInfoView;
    public File[] rootFolders;
    public Button positiveButton;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Missing string or array arguments read as null and missing flags as false; a null
        // message keeps the message view as the layout defines it.
        final String title = requireArguments().getString("EXTRA_TITLE");
        final String message = requireArguments().getString("EXTRA_MESSAGE");
        // Must be non-null, since its length is read when the adapter is built.
        rootFolders = (File[]) requireArguments().getSerializable("EXTRA_ROOT_FOLDERS");
        final String[] rootFoldersTitles =
                requireArguments().getStringArray("EXTRA_ROOT_FOLDERS_TITLES");
        final boolean showRootFoldersIfOnlyOne =
                requireArguments().getBoolean("EXTRA_SHOW_ROOT_FOLDERS_IF_ONLY_ONE", false);
        final String[] allowedExtensions =
                requireArguments().getStringArray("EXTRA_ALLOWED_EXTENSIONS");
        final String baseFileName = requireArguments().getString("EXTRA_FILE_NAME");
        final String fileExtension = requireArguments().getString("EXTRA_FILE_EXTENSION");
        final boolean showFileExtension =
                requireArguments().getBoolean("EXTRA_SHOW_FILE_EXTENSION", false);
        final boolean showIgnRandoFolder =
                requireArguments().getBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", false);
        final boolean enableIgnRandoFolder =
                requireArguments().getBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
        final Bundle data = requireArguments().getBundle("EXTRA_DATA");

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), DEFAULT_VALUE);
        final LinearLayout linearLayout = new LinearLayout(getActivity());
        getActivity().getLayoutInflater()
                .inflate(R.layout.ui_dialog_save_as, linearLayout);
        builder.setView(linearLayout);
        builder.setTitle(title);

        // GUI
        final ListView listView = linearLayout.findViewById(R.id.listView);
        final EditText fileNameEditText = linearLayout.findViewById(R.id.fileNameEditText);
        final TextView fileExtensionTextView = linearLayout.findViewById(R.id.extensionTextView);
        final TextView errorTextView = linearLayout.findViewById(R.id.errorTextView);
        ignRandoInfoView = linearLayout.findViewById(R.id.ignRandoFolderInfoTextView);

        // Set message, selected file name and file extension
        fileExtensionTextView.setVisibility(
                showFileExtension && fileExtension != null && !fileExtension.isEmpty() ? View.VISIBLE : View.GONE
        );
        // The text is set even when the view is hidden; a null extension would read ".null" but
        // then the view is GONE.
        fileExtensionTextView.setText(String.format(".%s", fileExtension));
        if (baseFileName != null) {
            fileNameEditText.setText(baseFileName);
        }
        if (message != null) {
            final TextView messageTextView = linearLayout.findViewById(R.id.messageTextView);
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }

        // Display IGN Rando folder info if needed
        if (showIgnRandoFolder) {
            final String strInfo =
                    getString(R.string.ui_file_system_explorer_ign_rando_folder_info_textview);
            final String strMoreInfo =
                    getString(R.string.ui_file_system_explorer_ign_rando_folder_info_textview_more_info);
            // The two strings are joined by a space, and only the second part is passed to
            // highlightLinkText with a FolderInfoListener as its handler.
            final String infoText = strInfo + " " + strMoreInfo;

            ignRandoInfoView.setText(infoText);
            CommonUtils.highlightLinkText(
                    ignRandoInfoView,
                    strMoreInfo,
                    new FolderInfoListener(this)
            );
        } else {
            ignRandoInfoView.setVisibility(View.GONE);
        }

        // With exactly one root folder, that folder is passed as the starting folder, otherwise
        // null. savedInstanceState is handed over so the adapter can restore what saveState
        // stored.
        fileExplorer = new FileExplorerAdapter(
                getActivity(),
                R.layout.ui_dialog_file_system_explorer_list_item,
                listView, rootFolders, rootFoldersTitles, showRootFoldersIfOnlyOne,
                showIgnRandoFolder, enableIgnRandoFolder,
                rootFolders.length == 1 ? rootFolders[0] : null,
                false,
                allowedExtensions, savedInstanceState
        );
        listView.setAdapter(fileExplorer);
        // The listener is set after construction, so any callback fired inside the constructor
        // does not reach this dialog.
        fileExplorer.listener = this;

        // Hide the list view if it is empty
        if (fileExplorer.getCount() == DEFAULT_VALUE) {
            listView.setVisibility(View.GONE);
            linearLayout.findViewById(R.id.firstDivider)
                    .setVisibility(View.GONE);
            linearLayout.findViewById(R.id.secondDivider)
                    .setVisibility(View.GONE);
        }

        builder.setNegativeButton(R.string.common_cancel, null);
        // A null listener still adds the button; what OK does is decided by the show listener.
        builder.setPositiveButton(R.string.common_ok, null);

        final AlertDialog dialog = builder.create();
        // The show listener is attached before the dialog is returned, so it runs on first display
        // once the buttons exist.
        dialog.setOnShowListener(
                new OnShowCustomListener(
                        this, dialog, fileNameEditText, fileExtension, errorTextView, data
                )
        );

        return dialog;
    }

    /**
     * Enabled means full opacity and colorPrimary text; disabled means half opacity and
     * mediumGrey. positiveButton must be assigned before any call.
     */
    public final void updateOkButton(final boolean enabled) {
        // Update button
        positiveButton.setEnabled(enabled);
        positiveButton.setAlpha(enabled ? 1.0f : 0.5f);
        positiveButton.setTextColor(
                CommonUtils.getColorCompat(enabled ? getActivity() : getActivity(), enabled ? R.color.colorPrimary : R.color.mediumGrey));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState passed to the adapter; requires onCreateDialog to have
        // run so fileExplorer is set.
        fileExplorer.saveState(outState);
    }

    /**
     * Paste, long-press, rename, selection and delete callbacks do nothing here; only folder
     * navigation changes this dialog.
     */
    @Override
    public void onFilesPasted(final ArrayList<File> pastedFileList) {
    }

    @Override
    public void onFileOpened(final File file) {
        // File.equals compares paths, so the info text shows only while the opened item is exactly
        // the IGN Rando directory.
        final boolean isFileIgnRandoDirectory =
                file.equals(WorkspaceFiles.ignRandoDirectory(requireContext()));

        ignRandoInfoView.setVisibility(isFileIgnRandoDirectory ? View.VISIBLE : View.GONE);

        // OK is enabled only while the browser has a current folder to save into.
        updateOkButton(fileExplorer.currentFolder != null);
    }

    @Override
    public void onItemLongPressed(final File item) {
    }

    @Override
    public void onRenameRequested(final File file) {
    }

    @Override
    public void onSelectionChanged(final File file, final boolean selected) {
    }

    @Override
    public void onDeleteRequested() {
    }
}
