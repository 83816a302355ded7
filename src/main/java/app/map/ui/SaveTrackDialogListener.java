/*
 * Acts on the item picked in the stop-tracking dialog. Items 0 and 1 open a save-as dialog or a
 * file picker rooted at the treks folder. The meaning of item 2 depends on the item count: with
 * three items it discards the recording, and with four items and a recording file it saves into
 * that file. Item 3 always discards. Both discard and save write the controller's trekFile, send
 * the STOP_SERVICE_REQUEST broadcast and set the location button icon.
 */
package app.map.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import app.kml.source.FileSource;
import app.mapdb.WorkspaceFiles;
import app.trek.dialog.MessageDialogFragment;
import app.ui.dialog.FilePickerDialog;
import app.ui.dialog.SaveAsDialog;


import java.io.File;

/**
 * Handles the choice made in the stop-tracking dialog: save in a new trek, save in an existing trek,
 * discard the recording, or save into the current recording file.
 */
public final class SaveTrackDialogListener implements DialogInterface.OnClickListener {
    public final MapPresenter owner;
    public final String[] items;
    public final FileSource recording;

    public SaveTrackDialogListener(MapPresenter userLocationController, String[] strArr, FileSource fileSource) {
        this.owner = userLocationController;
        this.items = strArr;
        this.recording = fileSource;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MapPresenter userLocationController = this.owner;
        String[] strArr = this.items;
        FileSource fileSource = this.recording;
        // Item 0 opens a save-as dialog for a new trek, with the "kmz" extension added but not
        // shown to the user.
        if (i == 0) {
            MainActivity2 mainActivity2 = userLocationController.activity;
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_TITLE", mainActivity2.getString(R.string.ui_alertdialog_save_as_title));
            bundle.putSerializable("EXTRA_ROOT_FOLDERS", new File[]{WorkspaceFiles.treksDirectory(userLocationController.activity)});
            bundle.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
            bundle.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
            // The save-as dialog filters files with the shared SUPPORTED_EXTENSIONS list.
            bundle.putStringArray("EXTRA_ALLOWED_EXTENSIONS", WorkspaceFiles.SUPPORTED_EXTENSIONS);
            bundle.putString("EXTRA_FILE_EXTENSION", "kmz");
            bundle.putBoolean("EXTRA_SHOW_FILE_EXTENSION", false);
            SaveAsDialog saveAsDialog = new SaveAsDialog();
            saveAsDialog.setArguments(bundle);
            saveAsDialog.show(userLocationController.activity.getSupportFragmentManager(), "UserLocationDelegate.SAVE_TRACKING_IN_NEW_TREK_DIALOG");
        } else if (i == 1) {
            MainActivity2 mainActivity22 = userLocationController.activity;
            Bundle bundle2 = new Bundle();
            bundle2.putString("EXTRA_TITLE", mainActivity22.getString(R.string.ui_alertdialog_save_as_title));
            bundle2.putSerializable("EXTRA_ROOT_FOLDERS", new File[]{WorkspaceFiles.treksDirectory(userLocationController.activity)});
            bundle2.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
            bundle2.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
            // The file picker allows the supported extensions but excludes "kml" and "rte" files
            // as targets.
            bundle2.putStringArray("EXTRA_VALID_EXTENSIONS", WorkspaceFiles.SUPPORTED_EXTENSIONS);
            bundle2.putStringArray("EXTRA_INVALID_EXTENSIONS", new String[]{"kml", "rte"});
            FilePickerDialog filePickerDialog = new FilePickerDialog();
            filePickerDialog.setArguments(bundle2);
            filePickerDialog.show(userLocationController.activity.getSupportFragmentManager(), "UserLocationDelegate.SAVE_TRACKING_IN_EXISTING_TREK_DIALOG");
        } else if (i != 3) {
            // With three items, index 2 discards: trekFile is cleared before the tracking files
            // are deleted and the service is asked to stop.
            if (i == 2 && strArr.length == 3) {
                userLocationController.trekFile = null;
                userLocationController.deleteTrackingFiles();
                userLocationController.activity.sendBroadcast(new Intent("STOP_SERVICE_REQUEST"));
                userLocationController.hideLocationButton(R.drawable.ic_action_rec_grey);
            } else if (i == 2 && strArr.length == 4 && fileSource != null) {
                userLocationController.savingDialog = MessageDialogFragment.newTitledInstance(userLocationController.activity, R.string.tracking_service_saving_dialog_title, R.string.tracking_service_saving_dialog_message);
                userLocationController.savingDialog.show(userLocationController.activity.getSupportFragmentManager(), null);
                // A new File is built from the recording's absolute path, so trekFile does not
                // share the FileSource's File object.
                userLocationController.trekFile = new File(fileSource.file.getAbsolutePath());
                userLocationController.saveInNewTrekFile = false;
                userLocationController.activity.sendBroadcast(new Intent("STOP_SERVICE_REQUEST"));
                userLocationController.hideLocationButton(R.drawable.ic_action_rec_grey);
            }
        } else {
            userLocationController.trekFile = null;
            userLocationController.deleteTrackingFiles();
            userLocationController.activity.sendBroadcast(new Intent("STOP_SERVICE_REQUEST"));
            userLocationController.hideLocationButton(R.drawable.ic_action_rec_grey);
        }
    }
}
