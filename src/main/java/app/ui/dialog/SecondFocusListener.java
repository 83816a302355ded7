/*
 * Calls the polygon dialog's syncStrokeColorFromSeekBars on every focus change of the view,
 * whether the view gains or loses focus.
 */
package app.ui.dialog;

import android.view.View;

public final /* synthetic */ class SecondFocusListener implements View.OnFocusChangeListener {
    public final /* synthetic */ PolygonAttributesDialog owner;

    public /* synthetic */ SecondFocusListener(PolygonAttributesDialog polygonAttributesDialog) {
        this.owner = polygonAttributesDialog;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        this.owner.syncStrokeColorFromSeekBars();
    }
}
