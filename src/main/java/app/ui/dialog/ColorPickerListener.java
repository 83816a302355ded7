/*
 * Packs the polygon dialog's seek-bar values into a fragment result when a dialog button is
 * clicked. The fill colour comes from the alpha, red, green and blue bars. The stroke colour comes
 * from the four stroke bars. The stroke width is the raw progress of its own bar. All three go
 * into one Bundle, which is sent under the dialog's tag.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

public final /* synthetic */ class ColorPickerListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ PolygonAttributesDialog owner;

    public /* synthetic */ ColorPickerListener(PolygonAttributesDialog polygonAttributesDialog) {
        this.owner = polygonAttributesDialog;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        PolygonAttributesDialog polygonAttributesDialog = this.owner;
        // The tag is the result key, so when it is null nothing is built or sent.
        if (polygonAttributesDialog.getTag() != null) {
            // Color.argb puts alpha in the top byte, then red, green and blue; progresses 255,
            // 255, 0, 0 give 0xFFFF0000, which is opaque red.
            int argb = Color.argb(polygonAttributesDialog.alphaSeekBar.getProgress(), polygonAttributesDialog.redSeekBar.getProgress(), polygonAttributesDialog.greenSeekBar.getProgress(), polygonAttributesDialog.blueSeekBar.getProgress());
            int argb2 = Color.argb(polygonAttributesDialog.strokeAlphaSeekBar.getProgress(), polygonAttributesDialog.strokeRedSeekBar.getProgress(), polygonAttributesDialog.strokeGreenSeekBar.getProgress(), polygonAttributesDialog.strokeBlueSeekBar.getProgress());
            int progress = polygonAttributesDialog.strokeWidthSeekBar.getProgress();
            Bundle bundle = new Bundle();
            bundle.putInt("RESULT_FILL_COLOR", argb);
            bundle.putInt("RESULT_STROKE_COLOR", argb2);
            bundle.putInt("RESULT_STROKE_WIDTH", progress);
            polygonAttributesDialog.getParentFragmentManager().setFragmentResult(polygonAttributesDialog.getTag(), bundle);
        }
    }
}
