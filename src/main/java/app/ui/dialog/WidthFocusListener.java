/*
 * On any focus change of the width field in PolylineAttributesDialog, rewrites its text from the
 * width seek bar, with the width watcher detached so the rewrite does not feed back.
 */
package app.ui.dialog;

import android.view.View;

public final class WidthFocusListener implements View.OnFocusChangeListener {
    public final PolylineAttributesDialog owner;

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        owner.widthEditText.removeTextChangedListener(owner.widthTextWatcher);

        // the seek bar progress is the width minus one
        owner.widthEditText.setText(String.valueOf(owner.widthSeekBar.getProgress() + 1));

        owner.widthEditText.addTextChangedListener(owner.widthTextWatcher);
    }

    public WidthFocusListener(PolylineAttributesDialog owner) {
        this.owner = owner;
    }
}
