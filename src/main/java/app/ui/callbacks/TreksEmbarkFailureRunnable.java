/*
 * Updates the treks screen after an embark or disembark run on a list of files. run clears the
 * explorer selection, removes each given File from the explorer adapter, refreshes the folder view
 * and dismisses the progress dialog. Only on failure does it then show a ButtonDialogFragment with
 * a fixed title and message. All of these are UI calls, so the runnable is meant for the UI
 * thread.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.ui.dialog.report.ButtonDialogFragment;
import app.trek.dialog.MessageDialogFragment;

import com.at.prironor.R;
import com.at.prironor.activity.TreksActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class TreksEmbarkFailureRunnable implements Runnable {
    public final TreksActivity activity;
    public final MessageDialogFragment callback;
    public final boolean success;
    public final ArrayList files;

    public final void run() {
        TreksActivity treksActivity = this.activity;
        ArrayList arrayList = this.files;
        MessageDialogFragment messageDialogFragment = this.callback;
        boolean success = this.success;
        // The selection is cleared before the removals, so no removed file stays selected.
        treksActivity.explorerAdapter.clearSelection();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            // Each list element is cast to File, and a non-File element throws a
            // ClassCastException. An empty list removes nothing.
            treksActivity.explorerAdapter.remove((File) it.next());
        }
        treksActivity.refreshFolderView();
        // The progress dialog is dismissed on both success and failure.
        messageDialogFragment.dismiss();
        // The failure dialog is shown only when the embark or disembark did not succeed.
        if (!success) {
            // The dialog reads its text from the "EXTRA_TITLE" and "EXTRA_MESSAGE" arguments.
            Bundle bundle = new Bundle();
            FragmentManager fragmentManager = treksActivity.getSupportFragmentManager();
            bundle.putString("EXTRA_TITLE", treksActivity.getResources().getString(R.string.treks_activity_ign_rando_embark_or_disembark_failed_dialog_title));
            bundle.putString("EXTRA_MESSAGE", treksActivity.getResources().getString(R.string.treks_activity_ign_rando_embark_or_disembark_failed_dialog_message));
            ButtonDialogFragment buttonDialogFragment = new ButtonDialogFragment();
            buttonDialogFragment.setArguments(bundle);
            buttonDialogFragment.show(fragmentManager, (String) null);
        }
    }

    public TreksEmbarkFailureRunnable(TreksActivity treksActivity, ArrayList arrayList, MessageDialogFragment messageDialogFragment, boolean success) {
        this.activity = treksActivity;
        this.files = arrayList;
        this.callback = messageDialogFragment;
        this.success = success;
    }
}
