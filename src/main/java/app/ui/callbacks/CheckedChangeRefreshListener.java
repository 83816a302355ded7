/*
 * Recomputes the restore button's state on the given fragment whenever a checkbox or switch
 * toggles, ignoring which button changed and its new value.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

public final class CheckedChangeRefreshListener implements CompoundButton.OnCheckedChangeListener {
    private final RestoreFragment target;

    public CheckedChangeRefreshListener(RestoreFragment target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.updateRestoreButton();
    }
}
