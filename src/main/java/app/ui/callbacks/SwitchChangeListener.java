/*
 * Whenever a switch on the backup/restore fragment changes, asks the fragment to recompute its
 * save button state. The new checked value is not used here.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BackupRestoreFragment fragment;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        fragment.updateSaveButtonState();
    }

    public SwitchChangeListener(BackupRestoreFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
