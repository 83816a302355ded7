/*
 * Focus listener that, whenever focus is gained or lost, calls syncFillColorFromSeekBars on the
 * PolygonAttributesDialog passed to its constructor.
 */
package app.ui.dialog;

import android.view.View;

public final class FocusRefreshListener implements View.OnFocusChangeListener {
    public final PolygonAttributesDialog owner;
    public FocusRefreshListener(PolygonAttributesDialog polygonAttributesDialog) {
        this.owner = polygonAttributesDialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        PolygonAttributesDialog polygonAttributesDialog = this.owner;
        polygonAttributesDialog.syncFillColorFromSeekBars();
    }
}
