/*
 * When the polyline dialog is confirmed, turns its seek bars into a fragment result. The result
 * holds a packed ARGB color and a width and is sent to the parent fragment manager under the
 * dialog's own tag.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

public final class PolylineAttributesConfirmClickListener implements DialogInterface.OnClickListener {
    public final PolylineAttributesDialog owner;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The tag is used as the result key, so a dialog shown without a tag sends nothing.
        if (owner.getTag() != null) {
            final Bundle result = new Bundle();
            // Color.argb packs the four progress values, each taken as 0 to 255, into one int. For
            // example, progress values of 255, 255, 0 and 0 give opaque red, 0xFFFF0000.
            result.putInt(
                    "RESULT_COLOR",
                    Color.argb(
                            owner.alphaSeekBar.getProgress(),
                            owner.redSeekBar.getProgress(),
                            owner.greenSeekBar.getProgress(),
                            owner.blueSeekBar.getProgress()
                    )
            );
            // The width is progress + 1. For example, progress 4 gives width 5, and the range is
            // 1..50.
            result.putInt("RESULT_WIDTH", owner.widthSeekBar.getProgress() + 1);
            // Whatever registered a listener for this tag on the parent fragment manager receives
            // the Bundle.
            owner.getParentFragmentManager().setFragmentResult(owner.getTag(), result);
        }
    }

    public PolylineAttributesConfirmClickListener(PolylineAttributesDialog owner) {
        this.owner = owner;
    }
}
