/*
 * Any checked change of the attached button, in either direction, makes BackupRestoreFragment
 * recompute its save button state; the new checked value is not used.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BackupRestoreFragment fragment;
    public SwitchCheckedListener(BackupRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        fragment.updateSaveButtonState();
    }
}
