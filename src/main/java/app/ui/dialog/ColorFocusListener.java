/*
 * Rebuilds the colour fields of the owning PolylineAttributesDialog from its ARGB seek bars
 * whenever a watched view gains or loses focus.
 */
package app.ui.dialog;

import android.view.View;

public final class ColorFocusListener implements View.OnFocusChangeListener {
    public final PolylineAttributesDialog owner;

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        owner.updateColorFromSliders();
    }

    public ColorFocusListener(PolylineAttributesDialog owner) {
        this.owner = owner;
    }
}
