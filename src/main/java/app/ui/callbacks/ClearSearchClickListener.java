/*
 * Resets the backup/restore fragment to its starting look when clicked: the default container
 * comes back, the file field is emptied, and the progress and finished containers are hidden.
 */
package app.ui.callbacks;

import android.view.View;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final BackupRestoreFragment fragment;

    @Override
    public final void onClick(View it) {
        fragment.defaultContainer.setVisibility(View.VISIBLE);
        fragment.chooseFileEditText.setText("");
        fragment.progressBarContainer.setVisibility(View.GONE);
        fragment.backupFinishedContainer.setVisibility(View.GONE);
    }

    public ClearSearchClickListener(BackupRestoreFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
