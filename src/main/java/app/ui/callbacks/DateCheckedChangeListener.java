/*
 * On every check change of a compound button, in either direction, asks the backup/restore
 * fragment to recompute its save button's state. The button and its new checked value are not
 * used, so the fragment must read the current state itself.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

import androidx.annotation.NonNull;

public final class DateCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    @NonNull private final BackupRestoreFragment fragment;

    public DateCheckedChangeListener(@NonNull BackupRestoreFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkedButton_, boolean isChecked_)
    {
        BackupRestoreFragment fragment = this.fragment;
        fragment.updateSaveButtonState();
    }
}
