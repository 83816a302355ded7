/*
 * Links a checkbox or switch on the restore screen to RestoreFragment.updateRestoreButton. The new
 * checked state is not passed on, so the fragment has to read the button states itself.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

/**
 * Any toggle, checked or unchecked, makes the fragment re-evaluate its restore button.
 */
public final class OverlayMapSourcesCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The fragment whose restore button is updated. It is set once in the constructor.
     */
    public final RestoreFragment fragment;

    public OverlayMapSourcesCheckedChangeListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.updateRestoreButton();
    }
}
