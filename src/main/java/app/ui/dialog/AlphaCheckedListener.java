/*
 * Forwards every check-state change of a compound button to the owning
 * FilterRoutesDialogFragment's updateWarningVisibility, whichever button fired and whatever its
 * new state.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

public final class AlphaCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final FilterRoutesDialogFragment owner;

    public AlphaCheckedListener(FilterRoutesDialogFragment owner) {
        this.owner = owner;
      }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        FilterRoutesDialogFragment filterRoutesDialogFragment = this.owner;
        filterRoutesDialogFragment.updateWarningVisibility();
    }
}
