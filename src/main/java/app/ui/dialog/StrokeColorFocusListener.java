/*
 * On every focus gain or loss of the view it is set on, calls updateColorFromSliders on the
 * PolylineAttributesDialog it was given.
 */
package app.ui.dialog;

import android.view.View;

public final class StrokeColorFocusListener implements View.OnFocusChangeListener {
    public final PolylineAttributesDialog dialog;

    public StrokeColorFocusListener(PolylineAttributesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        this.dialog.updateColorFromSliders();
    }
}
