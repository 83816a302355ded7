/*
 * Replaces ShareTrekDialog's sharedFile with a copy of the given file, then posts
 * TrekListRefresher to the UI thread if the fragment still has an activity.
 */
package app.trek.dialog;

import android.app.Activity;
import android.util.Log;

import java.io.File;

import app.mapdb.WorkspaceFiles;

public final class TrekFileCopyTask implements Runnable
{
    public final ShareTrekDialog owner;
    public final File file;

    public TrekFileCopyTask(final ShareTrekDialog owner, final File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run() {
        final ShareTrekDialog owner = this.owner;
        final File file = this.file;
        // A failed delete is only logged; the copy is still attempted onto the existing file.
        if (owner.sharedFile.exists() && !owner.sharedFile.delete()) {
            Log.e(this.owner.getClass().getName(), "Unable to delete trek: " + owner.sharedFile.getAbsolutePath());
        }
        WorkspaceFiles.copyWithProgress(file, owner.sharedFile, 50000000L, null);
        // getActivity() is null after detach, and then the share list is not refreshed.
        final Activity activity = this.owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TrekListRefresher(this.owner));
        }
    }
}
