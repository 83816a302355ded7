/*
 * On any checked change of the attached button, it calls updateSaveButtonState on
 * BackupRestoreFragment and ignores both the button and the new value.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BackupRestoreFragment fragment;
    public ToggleCheckedListener(BackupRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        fragment.updateSaveButtonState();
    }
}
