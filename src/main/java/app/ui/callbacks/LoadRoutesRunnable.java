/*
 * Goes through the files checked in the activity's explorer adapter and reads each file's
 * "route-id" from its KML extended data. For each id it calls IgnRandoClient.disembark with the
 * user's customer token and then deletes the local file. Files with no route id are deleted
 * without a remote call. The loop stops at the first failed remote call. The deleted files and the
 * final success flag are then passed to TreksEmbarkFailureRunnable on the UI thread.
 */
package app.ui.callbacks;

import com.at.prironor.activity.TreksActivity;
import com.at.prironor.model.entity.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.prironor.api.IgnRandoClient;
import app.prironor.api.IgnRandoClient.IgnRandoErrorCode;
import app.prironor.api.IgnRandoClient.IgnRandoException;
import app.map.overlay2.KmlParser;
import app.mapdb.WorkspaceFiles;
import app.trek.dialog.MessageDialogFragment;

public final class LoadRoutesRunnable implements Runnable {
    public final TreksActivity activity;
    public final User user;
    public final MessageDialogFragment dialog;

    public LoadRoutesRunnable(TreksActivity a, User u, MessageDialogFragment dialogFragment) {
        activity = a;
        user = u;
        dialog = dialogFragment;
    }

    @Override
    public final void run() {
        TreksActivity ac = activity;
        User usr = user;
        boolean success = true;
        String routeId;
        // Holds every file that was deleted, so the UI step can drop exactly those.
        final ArrayList<File> removedFiles = new ArrayList<>();

        for (File file: ac.explorerAdapter.checkedFiles) {
            routeId = null;
            try {
                // A parse failure is logged and treated like a missing route id.
                routeId = KmlParser.parseFile(ac, file).extendedData.get("route-id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (routeId == null) {
                removedFiles.add(file);
                WorkspaceFiles.deleteRecursively(file);
                continue;
            }
            try {
                success = IgnRandoClient.disembark(ac, usr.getIgnRandoCustomerToken(), routeId);
            } catch (IgnRandoException e) {
                // A route that is already disembarked counts as success, so its file is still
                // deleted.
                if (e.errorCode == IgnRandoErrorCode.OBJECT_ALREADY_DISEMBARKED) {
                    success = true;
                } else {
                    e.printStackTrace();
                    success = false;
                    // On any other error the current file is kept and the remaining files are not
                    // processed.
                    break;
                }
            }
            if (!success) {
                break;
            }
            removedFiles.add(file);
            WorkspaceFiles.deleteRecursively(file);
        }
        // This runs after a break too, with success false; with no checked files, success stays
        // true and the list is empty.
        ac.runOnUiThread(new TreksEmbarkFailureRunnable(ac, removedFiles, dialog, success));
    }
}
