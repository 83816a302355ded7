/*
 * Applies a file chosen in the file selection dialog to RestoreFragment. It stores the file's Uri
 * as the destination, shows the file's absolute path in the text field and enables the restore
 * button.
 */
package app.ui.callbacks;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import java.io.File;

/**
 * Fragment result callback for the file selection dialog
 */
public final class RestoreFileResultListener implements FragmentResultListener {
    // region Attributes
    /**
     * The fragment that uses this listener
     */
    public final RestoreFragment fragment;
    // endregion

    /**
     * Default constructor
     *
     * @param fragment The fragment instance to update with the selected file
     */
    public RestoreFileResultListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // Throws ClassCastException if RESULT_FILE holds another type. If the key is missing, file
        // is null and the lines below throw.
        File file = (File) bundle.getSerializable("RESULT_FILE");
        fragment.destinationUri = Uri.fromFile(file);
        fragment.chooseFileEditText.setText(file.getAbsolutePath());
        // The button is enabled last, after destinationUri and the shown path have been set.
        fragment.restoreButton.setEnabled(true);
    }
}
