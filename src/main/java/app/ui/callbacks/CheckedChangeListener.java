/*
 * Forwards a checkbox toggle to the activity that hosts a StartupFragment, as an onPrivacyChecked
 * call carrying the checkbox's current state. Nothing happens when that activity does not
 * implement StartupFragmentListener, and also when getActivity() returns null because the fragment
 * is detached.
 */
package app.ui.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Event called when the checkbox state changed
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    // region Attributes
    /**
     * The current fragment
     */
    public final StartupFragment owner;
    /**
     * The current checkbox
     */
    public final CheckBox checkBox;
    // endregion

    /**
     * Default constructor
     * @param owner The fragment that hosts the checkbox value
     * @param checkBox The Checkbox that hosts the value
     */
    public CheckedChangeListener(StartupFragment owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The state is read from the stored checkBox, not from the callback's boolean, so the
        // listener always reports that one view's state, whichever button fired it.
        if (owner.getActivity() instanceof StartupFragment.StartupFragmentListener) {
            ((StartupFragment.StartupFragmentListener) owner.getActivity())
                    .onPrivacyChecked(checkBox.isChecked());
        }
    }
}
