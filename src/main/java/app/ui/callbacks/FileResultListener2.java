package app.ui.callbacks;

import android.net.Uri;
import android.os.Bundle;

import e.p.a.j0;

import java.io.File;

/**
 * Fragment result callback for the file selection dialog
 */
public final class FileResultListener2 implements j0 {
    // region Attributes
    /**
     * The fragment that uses this listener
     */
    public final BackupRestoreFragment fragment;
    // endregion

    /**
     * Default constructor
     *
     * @param fragment The fragment instance to update with the selected file
     */
    public FileResultListener2(BackupRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(String requestKey, Bundle bundle) {
        File file = (File) bundle.getSerializable("RESULT_FILE");
        fragment.selectedFileUri = Uri.fromFile(file);
        fragment.filePathTextView.setText(file.getAbsolutePath());
        fragment.restoreButton.setEnabled(true);
    }
}
