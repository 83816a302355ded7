/*
 * Positive-button handler for the KML to KMZ conversion dialog that works out the destination file
 * and returns it as a fragment result. When the name field is visible, the user's name is checked
 * and any problem is shown in the error text while the dialog stays open; otherwise the
 * destination is derived from the source file's name.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.mapdb.WorkspaceFiles;

import com.at.prironor.R;

import java.io.File;

public final class KmlToKmzClickListener
        implements
        View.OnClickListener
{
    private final KmlToKmzDialog fragment;
    private final EditText     input;
    private final File         file;
    private final TextView     errorText;
    private final AlertDialog  dialog;

    public KmlToKmzClickListener(KmlToKmzDialog fragment,
                                 EditText      editText,
                                 File          inputFile,
                                 TextView      textViewError,
                                 AlertDialog   alertDialog)
    {
        this.fragment  = fragment;
        this.input     = editText;
        this.file      = inputFile;
        this.errorText = textViewError;
        this.dialog    = alertDialog;
    }

    @Override
    public final void onClick(View view)
    {
        File   destination;

        // With the field hidden, every case-insensitive .kml in the name becomes .kmz, so Trip.KML
        // gives Trip.kmz in the same folder as the source.
        if (input.getVisibility() == View.VISIBLE)
        {
            String fileName = input.getText().toString();
                   // Built before the checks so the existence test below can use it; the user's
                   // name gets .kmz added and the file sits in the source file's folder.
                   destination = new File
                       (
                           file.getParentFile(),
                           fileName + ".kmz"
                       );

            // Checks run in the order empty, invalid, already existing; the first that fails shows
            // its message and returns before the dialog is dismissed.
            if (fileName.isEmpty())
            {
                errorText.setText(R.string.ui_alertdialog_kml_to_kmz_file_conversion_empty_filename_error);
                errorText.setVisibility(View.VISIBLE);
                return;
            }

            if (!WorkspaceFiles.isValidFileName(fileName))
            {
                errorText.setText(R.string.ui_alertdialog_kml_to_kmz_file_conversion_invalid_filename_error);
                errorText.setVisibility(View.VISIBLE);
                return;
            }

            if (destination.exists())
            {
                errorText.setText(R.string.ui_alertdialog_kml_to_kmz_file_conversion_file_exists_error);
                errorText.setVisibility(View.VISIBLE);
                return;
            }
        }
        else
            destination = new File
                (
                    file.getParent(),
                    file.getName()
                        .replaceAll("(?i)\\.kml",".kmz")
                );

        // Without a tag no result is sent, but the dialog is still dismissed.
        if (fragment.getTag()!=null)
        {
            Bundle result = new Bundle();
                   result.putSerializable("RESULT_DESTINATION", destination);

            fragment.getParentFragmentManager()
                    .setFragmentResult(fragment.getTag(), result);
        }

        dialog.dismiss();
    }
}
