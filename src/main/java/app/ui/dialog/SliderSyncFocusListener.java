package app.ui.dialog;

import android.view.View;

/**
 * On focus change, resets the stroke width text to the seek bar progress
 * without triggering the text watcher
 */
public final class SliderSyncFocusListener implements View.OnFocusChangeListener {

    public final PolygonAttributesDialog fragment;

    public SliderSyncFocusListener(final PolygonAttributesDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on both focus gain and loss. The watcher is detached so this programmatic setText does
     * not trigger it, then reattached so user edits are still handled.
     */
    @Override
    public final void onFocusChange(final View view, final boolean b) {
        fragment.strokeWidthEditText.removeTextChangedListener(
                fragment.strokeWidthWatcher
        );
        fragment.strokeWidthEditText.setText(
                String.valueOf(fragment.strokeWidthSeekBar.getProgress())
        );
        fragment.strokeWidthEditText.addTextChangedListener(
                fragment.strokeWidthWatcher
        );
    }
}
