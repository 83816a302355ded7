/*
 * Builds a crash report when the positive button of TrekLoadingCrashedDialog is clicked. It reads
 * the trek file, URL, Uri and exception from the fragment's arguments, writes a plain-text
 * message, attaches the trek when it can and opens a chooser for a send intent. Any of the four
 * arguments may be absent, and each one adds its part to the report only when present.
 */
package app.trek.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.map.tile.AppUtils;
import app.mapdb.WorkspaceFiles;
import com.at.prironor.R;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

public final class CrashReportEmailListener implements DialogInterface.OnClickListener {
    public final TrekLoadingCrashedDialog fragment;
    public CrashReportEmailListener(TrekLoadingCrashedDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        TrekLoadingCrashedDialog fragment = this.fragment;
        File mTrekFile = (File) fragment.requireArguments().getSerializable("EXTRA_TREK_FILE");
        URL mTrekURL = (URL) fragment.requireArguments().getSerializable("EXTRA_TREK_URL");
        Uri mTrekUri = (Uri) fragment.requireArguments().getParcelable("EXTRA_TREK_URI");
        Exception exception = (Exception) fragment.requireArguments().getSerializable("EXTRA_EXCEPTION");

        // Build mail
        // Stack trace of the exception, if any, starting on a new line
        String ex = "null";

        // With no exception the report says "Exception: null". Otherwise the trace is also printed
        // to standard error and copied into the message after a line break.
        if (exception != null) {
            exception.printStackTrace();
            StringWriter sw = new StringWriter();
            exception.printStackTrace(new PrintWriter(sw));
            ex = "\n" + sw.toString();
        }

        // Example: an existing file with no URL, no Uri and no exception gives the separator, the
        // device info, "File exists: true", "Exception: null" and a closing separator, with blank
        // lines between the parts.
        String message = "\n\n-------------------------------\n" +
                AppUtils.getAppAndDeviceInfo(fragment.requireContext()) + "\n\n";

        if (mTrekFile != null) {
            message = message + "File exists: " + (mTrekFile.exists()) + "\n\n";
        }
        if (mTrekURL != null) {
            message = message + "URL: " + mTrekURL + "\n\n";
        }
        if (mTrekUri != null) {
            message = message + "Uri: " + mTrekUri + "\n\n";
        }
        message += "Exception: " + ex + "\n";

        message += "-------------------------------\n";

        // Build mail intent
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("application/vnd.google-earth.*");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@trekapp.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Trek loading crash");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        // Add trek file
        if (fragment.getContext() != null) {
            // If the file exists, add it to the mail
            if (mTrekFile != null && mTrekFile.exists()) {
                // Create a copy of the file in temp folder
                final File destinationFile = new File(WorkspaceFiles.internalTempDirectory(fragment.requireActivity()), mTrekFile.getName());
                // A copy named like the trek is made in the internal temp directory and shared
                // through FileProvider. The authority built below must match a provider declared
                // by the app whose paths cover that directory, or getUriForFile throws. A leftover
                // copy is deleted first, and a failed delete is only logged.
                if (destinationFile.exists() && !destinationFile.delete()) {
                    Log.e(fragment.getClass().getName(), "Unable to delete trek: " + destinationFile.getAbsolutePath());
                }

                // Copy the file
                WorkspaceFiles.copyWithProgress(mTrekFile, destinationFile, 50000000L, null);

                // Attach the copy through the file provider
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fragment.getContext(),
                        fragment.getContext().getApplicationContext().getPackageName() + ".fileprovider",
                        destinationFile));
            } else if (mTrekUri != null){
                // Without a readable file, the Uri from the arguments is attached as it is. With
                // neither, the intent carries no attachment.
                sendIntent.putExtra(Intent.EXTRA_STREAM, mTrekUri);
            }
        }

        // Open mail intent
        Intent chooserIntent = Intent.createChooser(sendIntent, fragment.getString(R.string.ui_alertdialog_trek_loading_crashed_intent_chooser_title));
        fragment.startActivity(chooserIntent);
    }
}
