package app.ui.dialog.report;

import android.content.DialogInterface;
import android.os.Bundle;

public final class PositiveButtonListener implements DialogInterface.OnClickListener {

    public final ButtonDialogFragment dialog;

    public PositiveButtonListener (final ButtonDialogFragment this_) {
        dialog = this_;
    }

    @Override
    public final void onClick (DialogInterface ignored, int which) {
        // Nothing is sent while dialog.getTag() is null. The result carries extraData and POSITIVE
        // under the fragment's RESULT_ keys.
        if (dialog.getTag() != null) {
            Bundle bundle = new Bundle();
            bundle.putBundle(ButtonDialogFragment.RESULT_EXTRA_DATA, dialog.extraData);
            bundle.putSerializable(ButtonDialogFragment.RESULT_CLICKED_BUTTON, ButtonDialogFragment.ButtonType.POSITIVE);

            dialog.getParentFragmentManager().setFragmentResult(dialog.getTag(), bundle);
        }
    }
}
