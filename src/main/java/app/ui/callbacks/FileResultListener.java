/*
 * Receives a file chosen in another fragment and applies it to the backup fragment: the file
 * becomes the destination URI, its absolute path fills the text field, and saving is enabled.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.Objects;

   public final class FileResultListener implements FragmentResultListener {
        private final BackupRestoreFragment page;

        public FileResultListener(BackupRestoreFragment page) {
            this.page = page;
        }

        @Override
        public final void onFragmentResult(String requestKey, Bundle bundle) {
            BackupRestoreFragment page=this.page;
            Objects.requireNonNull(page);
            // The result bundle must hold a File under RESULT_FILE.
            File file = (File) bundle.getSerializable("RESULT_FILE");
            page.destinationUri=Uri.fromFile(file);
            page.chooseFileEditText.setText(file.getAbsolutePath());
            page.saveButton.setEnabled(true);
        }
    }
