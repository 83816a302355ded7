package app.map.ui;

import android.os.Bundle;

import app.kml.icon.PolygonOverlay;
import app.ui.dialog.PolygonAttributesDialog;

public final class StrokeStyleResultListener implements e.p.a.j0 {
    public final MapEditDelegate owner;

    public StrokeStyleResultListener(MapEditDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void a(String requestKey, Bundle bundle) {
        MapEditDelegate this$0 = this.owner;
        int dialogId = PolygonAttributesDialog.DIALOG_ID;
        int fillColor = bundle.getInt("RESULT_FILL_COLOR");
        int opacity  = bundle.getInt("RESULT_STROKE_WIDTH");
        int radius = bundle.getInt("RESULT_STROKE_COLOR");
        PolygonOverlay selectedPolygon = this$0.selectedPolygon;
        // When no polygon is selected, the dialog result is dropped.
        if (selectedPolygon != null) {
            selectedPolygon.setStrokeColor(fillColor);
            selectedPolygon.setFillColor(radius);
            // Opacity is the stroke-width result plus 4, so a result of 6 gives 10.
            selectedPolygon.setOpacity((double) opacity + 4);
        }
    }
}
