/*
 * Handles the outcome of a runtime permission request for MainActivity2. It first reduces the
 * grant results to one allGranted flag. When that flag is true, it runs the follow-up for request
 * code 3 or 4; when it is false, it shows the storage-denied toast for those codes. It then
 * forwards the request to every BaseFragment in the activity's delegates list along with the
 * computed flag. Delegates are notified for every request code, including codes this class does
 * not act on itself.
 */
package app.ui.callbacks;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import app.ui.dialog.SaveAsDialog;
import app.map.ui.BaseFragment;
import app.mapdb.WorkspaceFiles;

import java.io.File;

public final class MainPermissionResultRunnable implements Runnable {
    public final int[] grantResults;
    public final MainActivity2 activity;
    public final int requestCode;
    public final String[] permissions;
    public MainPermissionResultRunnable(int[] grantResults, MainActivity2 activity, int requestCode, String[] permissions) {
        this.grantResults = grantResults;
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    @Override
    public final void run() {
        int[] grantResults = this.grantResults;
        MainActivity2 this$0 = activity;
        int requestCode = this.requestCode;
        String[] permissions = this.permissions;

        // A single entry that is not PERMISSION_GRANTED makes the whole request count as denied;
        // for example, results {GRANTED, DENIED} give false.
        boolean allGranted = grantResults.length > 0;
        // An empty grantResults array, which is how an interrupted request arrives, leaves
        // allGranted false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        // The log tag is the activity's class name, not this class's name.
        String tag = MainActivity2.class.getName();
        Log.i(tag, "onRequestPermissionsResult, allGranted: " + allGranted);
        if (allGranted) {
            switch (requestCode) {
                // Request code 3 offers to import the file from the activity's launching Intent;
                // without a data Uri or a Uri path there is nothing to import, so the case ends
                // without showing anything.
                case 3:
                    Uri data = this$0.getIntent().getData();
                    if (data == null) {
                        break;
                    }
                    String path = data.getPath();
                    if (path == null) {
                        break;
                    }
                    // The dialog is set up only through these argument keys: its root is limited
                    // to the treks directory, the allowed extensions come from WorkspaceFiles, the
                    // default name is the source file's base name, and the target extension is
                    // kmz.
                    Bundle arguments = new Bundle();
                    arguments.putString("EXTRA_TITLE", this$0.getString(R.string.main_activity_gpx_file_handling_import_and_convert_trek_title));
                    arguments.putString("EXTRA_MESSAGE", this$0.getString(R.string.main_activity_gpx_file_handling_import_and_convert_trek_message));
                    arguments.putSerializable("EXTRA_ROOT_FOLDERS", new File[]{WorkspaceFiles.treksDirectory(this$0)});
                    arguments.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
                    arguments.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
                    arguments.putStringArray("EXTRA_ALLOWED_EXTENSIONS", WorkspaceFiles.SUPPORTED_EXTENSIONS);
                    arguments.putString("EXTRA_FILE_NAME", WorkspaceFiles.baseName(new File(path)));
                    arguments.putString("EXTRA_FILE_EXTENSION", "kmz");
                    SaveAsDialog importConvertFileDialogFragment = new SaveAsDialog();
                    importConvertFileDialogFragment.setArguments(arguments);
                    // The tag string identifies this dialog in the support fragment manager.
                    importConvertFileDialogFragment.show(this$0.getSupportFragmentManager(), "MainActivity2.IMPORT_AND_CONVERT_GPX_FILE_DIALOG");
                    break;
                case 4:
                    // Request code 4 runs HideAfterDelayTask on the bulk download mode delegate
                    // directly on the current thread, then asks the framework to recreate the
                    // options menu.
                    new app.map.ui.HideAfterDelayTask(this$0.getBulkDownloadModeDelegate()).run();
                    this$0.invalidateOptionsMenu();
                    break;
            }
        } else {
            // A denial only produces a toast for codes 3 and 4; any other code is left to the
            // delegates.
            switch (requestCode) {
                case 3:
                case 4:
                    Toast.makeText(this$0, R.string.denied_permission_write_external_storage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
        // This loop runs after both branches, so each delegate sees every result and receives the
        // same allGranted value computed above rather than recomputing it.
        for (BaseFragment delegate : this$0.delegates) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults, allGranted);
        }
    }
}
