/*
 * Click listener on the store screen that opens a confirm-or-cancel dialog describing
 * PRIRONOR_PLUS.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.StoreActivity;

import app.ui.dialog.choice.ChoiceDialogFragment;

/**
 * This listener does not handle the dialog's answer. That is left to whatever receives the
 * ChoiceDialogFragment's result. The stored activity supplies both the dialog's context and the
 * fragment manager that shows it.
 */
public final class PrironorPlusDetailsClickListener implements View.OnClickListener {
    public final StoreActivity activity;

    @Override
    public final void onClick(View it) {
        // Opens the details dialog with a positive and a cancel button, tagged
        // PRIRONOR_PLUS_DETAILS_DIALOG in the support fragment manager.
        ChoiceDialogFragment.newPositiveNegativeDialog(activity, null, R.string.store_activity_prironor_plus_details_dialog_title, R.string.store_activity_prironor_plus_details_dialog_message, R.string.store_activity_prironor_plus_details_dialog_positive_button, R.string.common_cancel).show(activity.getSupportFragmentManager(), "PRIRONOR_PLUS_DETAILS_DIALOG");
    }

    public PrironorPlusDetailsClickListener(StoreActivity activity) {
        super();
        this.activity = activity;
    }
}
