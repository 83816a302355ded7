/*
 * Lets the user browse from one or more root folders and pick a file, which is returned as a
 * fragment result. onCreateDialog reads its settings from the arguments, wraps an inflated layout
 * in a Material alert dialog and hands browsing to a FileExplorerAdapter bound to the list view.
 * The adapter's listener retitles the dialog as folders open. When a non-directory is opened, it
 * posts that file with the caller's extra bundle under the fragment's tag, then dismisses.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.mapdb.WorkspaceFiles;
import app.gallery.FileExplorerAdapter;
import shared.utils.CommonUtils;

import com.at.prironor.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FilePickerDialog extends DialogFragment {
	public static final int DEFAULT_INDEX = 0;

	// ===========================================================
	//  Fields
	// ===========================================================

	public FileExplorerAdapter fileAdapter;

	// ===========================================================
	//  Constructors
	// ===========================================================

	public FilePickerDialog() {

	}

	// ===========================================================
	//  Methods
	// ===========================================================

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		MaterialAlertDialogBuilder builder;
		AlertDialog dialog;
		final String title = requireArguments().getString("EXTRA_TITLE");
		final String message = requireArguments().getString("EXTRA_MESSAGE");
		// EXTRA_ROOT_FOLDERS is read as a serialized File array and is the one argument that must
		// be present; the check below enforces it.
		final File[] rootFolders = (File[]) requireArguments().getSerializable("EXTRA_ROOT_FOLDERS");
		final String[] rootFolderTitles = requireArguments().getStringArray("EXTRA_ROOT_FOLDERS_TITLES");
		// The second argument of getBoolean is used when a key is absent, so by default
		// showRootFoldersIfOnlyOne and showIgnRandoFolder are false and enableIgnRandoFolder is
		// true.
		final boolean showRootFoldersIfOnlyOne = requireArguments().getBoolean("EXTRA_SHOW_ROOT_FOLDERS_IF_ONLY_ONE", false);
		final boolean showIgnRandoFolder = requireArguments().getBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", false);
		final boolean enableIgnRandoFolder = requireArguments().getBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", true);
		final String[] validExtensions = requireArguments().getStringArray("EXTRA_VALID_EXTENSIONS");
		final String[] invalidExtensions = requireArguments().getStringArray("EXTRA_INVALID_EXTENSIONS");
		final Bundle extraData = requireArguments().getBundle("EXTRA_DATA");

		// Creation fails at once with IllegalArgumentException when no root folders were given.
		if (rootFolders == null) {
			throw new IllegalArgumentException("Root folders must be specified.");
		}

		File currentFolder = null;
		if (savedInstanceState != null) {
			// restore folder path
			currentFolder = (File) savedInstanceState.getSerializable("current-folder");
		}

		builder = new MaterialAlertDialogBuilder(requireActivity(), 0);
		String dialogTitle = title;
		// After recreation the saved "current-folder" name replaces the caller's title, e.g. a
		// saved /sdcard/Maps shows Maps; otherwise the title stays null if EXTRA_TITLE was not
		// set.
		if (currentFolder != null) {
			dialogTitle = currentFolder.getName();
		}
		builder.setTitle(dialogTitle);
		builder.setNegativeButton(R.string.common_cancel, null);

		// layout
		LinearLayout generalView = new LinearLayout(getActivity());
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		inflater.inflate(R.layout.ui_dialog_file_picker, generalView);
		builder.setView(generalView);

		final ListView listView = generalView.findViewById(R.id.listView);

		// description
		if (message != null) {
			final TextView descriptionTextView = generalView.findViewById(R.id.descriptionTextView);
			descriptionTextView.setText(message);
			descriptionTextView.setVisibility(View.VISIBLE);
		}

		// ign rando folder info
		final TextView infoTextView = generalView.findViewById(R.id.ignRandoFolderInfoTextView);
		// The more-info string is appended to the info text and passed again to highlightLinkText,
		// with InfoCallback as the handler for that phrase.
		String text = getString(R.string.ui_file_system_explorer_ign_rando_folder_info_textview) + " " +
			getString(R.string.ui_file_system_explorer_ign_rando_folder_info_textview_more_info);
		infoTextView.setText(text);
		// make ign rando more info clickable
		String info = getString(R.string.ui_file_system_explorer_ign_rando_folder_info_textview_more_info);
		CommonUtils.highlightLinkText(infoTextView, info, new InfoCallback(this));

		// The dialog is created before the listener is built, because the listener's callbacks
		// retitle and dismiss this same instance.
		dialog = builder.create();
		// savedInstanceState is passed on so the adapter can restore its own position.
		// onSaveInstanceState writes that state through saveState.
		fileAdapter = new FileExplorerAdapter(getActivity(), R.layout.ui_dialog_file_system_explorer_list_item,
			listView, rootFolders, rootFolderTitles, showRootFoldersIfOnlyOne,
			showIgnRandoFolder, enableIgnRandoFolder,
			null, false, validExtensions, invalidExtensions, savedInstanceState);
		fileAdapter.listener = new FileExplorerAdapter.FileActionListener() {
			@Override
			public void onFilesPasted(final ArrayList<File> files) {
			}

			@Override
			public void onFileOpened(final File parent) {
				// set dialog title
				infoTextView.setVisibility(View.GONE);
				// Every open first hides the IGN rando info text; a null parent then restores the
				// caller's title.
				if (parent == null) {
					dialog.setTitle(title);
				}
				else {
					if (parent.isDirectory()) {
						// A root folder is titled from rootLabels at its index, but only when
						// there are several roots or showSingleRoot is set; a lone root shows the
						// caller's title instead. Example: roots [A, B] with labels [Phone, Card],
						// opening B shows Card.
						if (Arrays.asList(fileAdapter.rootFiles).contains(parent)) {
							if (fileAdapter.rootFiles.length > 1 || fileAdapter.showSingleRoot) {
								int index = Arrays.asList(fileAdapter.rootFiles).indexOf(parent);
								dialog.setTitle(fileAdapter.rootLabels[index]);
							}
							else {
								dialog.setTitle(title);
							}
						}
						else if (parent.equals(WorkspaceFiles.ignRandoDirectory(getContext()))) {
							// ign rando
							infoTextView.setVisibility(View.VISIBLE);
							// Only the IGN rando directory turns the info text back on, after the
							// hide at the top of this callback.
							dialog.setTitle(R.string.common_ign_rando);
						}
						else {
							dialog.setTitle(parent.getName());
						}
					}
					else {
						// Any non-directory counts as the chosen file. The dialog is dismissed
						// even when getTag() is null and no result is sent.
						if (getTag() != null) {
							// a file has been selected -> call callback
							final Bundle result = new Bundle();
							result.putSerializable("RESULT_FILE", parent);
							// extraData comes back unchanged from the EXTRA_DATA argument and may
							// be null.
							result.putBundle("RESULT_EXTRA_DATA", extraData);
							getParentFragmentManager().setFragmentResult(getTag(), result);
						}
						dialog.dismiss();
					}
				}
			}

			// Selection, long-press, rename and delete events are ignored; only opened files
			// matter to this picker.
			@Override
			public void onSelectionChanged(final File file, final boolean isChecked) {
			}

			@Override
			public void onItemLongPressed(final File file) {
			}

			@Override
			public void onRenameRequested(final File file) {
			}

			@Override
			public void onDeleteRequested() {
			}
		};

		listView.setAdapter(fileAdapter);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// This relies on onCreateDialog having already assigned fileAdapter.
		fileAdapter.saveState(outState);
	}
}
