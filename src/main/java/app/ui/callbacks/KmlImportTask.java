/*
 * Background task that writes the map's currently open KML source into a given file.
 * doInBackground reads the KML from the activity's map delegate and copies its source stream into
 * the file. It then repoints that KML's source at the new FileSource, and for a non-zip source
 * also calls saveAsKmz. onPostExecute runs on the UI thread: it dismisses the progress dialog,
 * refreshes the options menu and shows a toast if the copy failed.
 */
package app.ui.callbacks;

import android.os.AsyncTask;
import android.widget.Toast;

import app.map.overlay2.KmlWriter;
import app.kml.source.FileSource;
import app.mapdb.WorkspaceFiles;
import app.trek.dialog.MessageDialogFragment;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import java.io.File;
import java.io.FileOutputStream;

public final class KmlImportTask extends AsyncTask {
    public final MainActivity2 activity;
    public final MessageDialogFragment callback;
    public final File file;

    public KmlImportTask(MainActivity2 mainActivity2, File file2, MessageDialogFragment messageDialogFragment) {
        this.activity = mainActivity2;
        this.file = file2;
        this.callback = messageDialogFragment;
    }

    public final Object doInBackground(Object[] voidArr) {
        // With no open KML nothing is written and null is returned, which onPostExecute treats as
        // success, with no toast.
        KmlWriter kmlWriter = this.activity.getMapDelegate().getKmlFile();
        if (kmlWriter != null) {
            MainActivity2 mainActivity2 = this.activity;
            File file2 = this.file;
            try {
                // Both branches copy the same raw stream. Only the non-zip branch also calls
                // saveAsKmz on the repointed KML. Each step fetches the KML from the delegate
                // again and skips it if it has become null.
                if (kmlWriter.source.isZip()) {
                    WorkspaceFiles.copyStream(kmlWriter.source.openStream(mainActivity2), new FileOutputStream(file2));
                    KmlWriter kmlWriter2 = mainActivity2.getMapDelegate().getKmlFile();
                    if (kmlWriter2 != null) {
                        kmlWriter2.source = new FileSource(file2);
                    }
                } else {
                    WorkspaceFiles.copyStream(kmlWriter.source.openStream(mainActivity2), new FileOutputStream(file2));
                    KmlWriter kmlWriter3 = mainActivity2.getMapDelegate().getKmlFile();
                    if (kmlWriter3 != null) {
                        kmlWriter3.source = new FileSource(file2);
                    }
                    KmlWriter kmlWriter4 = mainActivity2.getMapDelegate().getKmlFile();
                    if (kmlWriter4 != null) {
                        kmlWriter4.saveAsKmz();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is returned as the task result, not thrown, so onPostExecute can
                // report it.
                return e;
            }
        }
        return null;
    }

    /**
     * A null result means success. A non-null result is the Exception returned by doInBackground.
     */
    public final void onPostExecute(Object result) {
        Exception exc = (Exception) result;
        this.callback.dismiss();
        this.activity.invalidateOptionsMenu();
        if (exc != null) {
            Toast.makeText(this.activity, R.string.main_activity_kml_stream_intent_handling_import_trek_error, Toast.LENGTH_LONG).show();
        }
    }
}
