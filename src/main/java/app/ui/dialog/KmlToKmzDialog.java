/*
 * Asks before converting a KML file, read from the arguments, to a KMZ file beside it. If that KMZ
 * file already exists, the dialog shows a warning and a name field prefilled with the base name.
 * The OK button gets no handler at build time. Instead, KmlToKmzShowListener receives the dialog,
 * the name field, the KML file and the error view once the dialog is shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.prironor.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

public class KmlToKmzDialog extends DialogFragment {
	public static final int DEFAULT_INDEX = 0;

	// ===========================================================
	//  Constructors
	// ===========================================================

	public KmlToKmzDialog() {
	}

	// ===========================================================
	//  Methods
	// ===========================================================

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final File kmlFile = (File) getArguments().getSerializable("EXTRA_KML_FILE");

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), 0);

		// layout
		LinearLayout generalView = new LinearLayout(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		inflater.inflate(R.layout.ui_dialog_kml_to_kmz_file_conversion, generalView);
		builder.setView(generalView);
		builder.setTitle(R.string.ui_alertdialog_kml_to_kmz_file_conversion_title);

		TextView messageTextView = generalView.findViewById(R.id.textview_message);
		final EditText fileNameEditText = generalView.findViewById(R.id.edittext_filename);
		final TextView errorTextView = generalView.findViewById(R.id.textview_error);

		// check whether file already exists
		final File kmzFile = new File(kmlFile.getAbsolutePath().substring(0, kmlFile.getAbsolutePath().length() - 4) + ".kmz");
		if (kmzFile.exists()) {
			// Each "$1" in the resource string is replaced by the KMZ file's name, here trip.kmz.
			final String message = getString(R.string.ui_alertdialog_kml_to_kmz_file_conversion_message_kmz_file_exists).replace("$1", kmzFile.getName());
			messageTextView.setText(message);
			// The KML name is cut to the KMZ name's length minus four; both names have the same
			// length, so trip.kml gives trip.
			fileNameEditText.setText(kmlFile.getName().substring(0, kmzFile.getName().length() - 4));
			fileNameEditText.setVisibility(View.VISIBLE);
		}

		builder.setNegativeButton(R.string.common_cancel, null);
		builder.setPositiveButton(R.string.common_ok, null);

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new KmlToKmzShowListener(this, dialog, fileNameEditText, kmlFile, errorTextView));
		return dialog;
	}
}
