package app.ui.dialog.choice;

import android.content.DialogInterface;

/**
 * Define action to perform on onClick for dialog neutral button
 * If an handling method exists within the hosting activity/parent fragment, try to use it.
 */
public final class NeutralClickListener implements DialogInterface.OnClickListener {

    public final ChoiceDialogFragment dialog;

    public NeutralClickListener (final ChoiceDialogFragment this_) {
        dialog = this_;
    }

    @Override
    public final void onClick (DialogInterface ignored, int which) {
        // getTargetFragment() is asked first and getActivity() only when getTargetFragment() is not
        // a ChoiceListener; if neither is, the click does nothing. The fragment itself is passed,
        // so extraData is reachable.
        if (dialog.getTargetFragment() instanceof ChoiceDialogFragment.ChoiceListener) {
            ((ChoiceDialogFragment.ChoiceListener) dialog.getTargetFragment())
                    .onNeutralClick (dialog);

        } else if (dialog.getActivity() instanceof ChoiceDialogFragment.ChoiceListener) {
            ((ChoiceDialogFragment.ChoiceListener) dialog.getActivity())
                    .onNeutralClick (dialog);
        }
    }
}
