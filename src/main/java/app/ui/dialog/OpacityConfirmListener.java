/*
 * When the opacity dialog is confirmed, sends the seek bar value as a fragment result keyed by the
 * dialog's tag.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class OpacityConfirmListener implements DialogInterface.OnClickListener {
    final OpacityDialog dialog;
    public OpacityConfirmListener(OpacityDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        OpacityDialog owner = this.dialog;
        // Nothing is sent when getTag() is null.
        if (owner.getTag() != null) {
            Bundle result = new Bundle();
            // Progress becomes a fraction: for example, progress 75 gives a RESULT_OPACITY of
            // 0.75.
            result.putFloat("RESULT_OPACITY", (float) owner.opacitySeekBar.getProgress() / 100f);
            owner.getParentFragmentManager().setFragmentResult(owner.getTag(), result);
        }
    }
}
