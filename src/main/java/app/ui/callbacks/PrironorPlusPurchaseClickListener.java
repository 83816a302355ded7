/*
 * Decides what tapping the PRIRONOR_PLUS purchase button does on the store screen. It asks the
 * AdsConsentManager singleton for purchase and subscription state on every click, so nothing is
 * cached between taps.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.StoreActivity;

import app.prironor.api.AdsConsentManager;
import app.ui.dialog.choice.ChoiceDialogFragment;

public final class PrironorPlusPurchaseClickListener implements View.OnClickListener {
    public final StoreActivity activity;

    @Override
    public final void onClick(View it) {
        // Three outcomes: an existing purchase shows a message dialog, owning PRIRONOR_MAX shows a
        // dialog instead of buying, otherwise the purchase starts.
        if (!AdsConsentManager.getInstance(activity).isPlusPurchased()) {
            // PRIRONOR_MAX owners are never sent to purchase PRIRONOR_PLUS from here.
            if (AdsConsentManager.getInstance(activity).isSubscribed(AdsConsentManager.Product.PRIRONOR_MAX)) {
                // This dialog is tagged NO_NEED_TO_REMOVE_ADS_DIALOG, not with a name mentioning
                // PRIRONOR_PLUS, so code finding it by tag has to use that string.
                ChoiceDialogFragment.newPositiveNegativeDialog(activity, null, R.string.store_activity_no_need_for_prironor_plus_dialog_title,
                        R.string.store_activity_no_need_for_prironor_plus_dialog_message,
                        R.string.store_activity_no_need_for_prironor_plus_dialog_positive_button, R.string.common_cancel)
                        .show(activity.getSupportFragmentManager(), "NO_NEED_TO_REMOVE_ADS_DIALOG");
            } else {
                // Hands the billing flow to StoreActivity.purchase. Nothing here waits for or
                // checks its outcome.
                activity.purchase(AdsConsentManager.Product.PRIRONOR_PLUS);
            }
        } else {
            // Shown through showDialog with a single OK button, since an item already owned leaves
            // nothing to confirm.
            ChoiceDialogFragment.newPositiveDialog(activity, null, R.string.store_activity_prironor_plus_already_purchased_dialog_title,
                    R.string.store_activity_prironor_plus_already_purchased_dialog_message, R.string.common_ok).showDialog(activity);
        }
    }

    public PrironorPlusPurchaseClickListener(StoreActivity activity) {
        super();
        this.activity = activity;
    }
}
