package app.ui.dialog;

import android.view.View;

/**
 * Syncs the stroke color from the seek bars on every focus change.
 */
public final class ApplyFocusListener implements View.OnFocusChangeListener {

    public final PolygonAttributesDialog fragment;

    public ApplyFocusListener(final PolygonAttributesDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs both when the view gains focus and when it loses it, because the flag is ignored.
     */
    @Override
    public final void onFocusChange(final View view, final boolean b) {
        fragment.syncStrokeColorFromSeekBars();
    }
}
