/*
 * Picks the PRIRONOR_MAX dialog using the shared AdsConsentManager instance. A non-subscriber gets
 * the product details dialog. A subscriber gets an OK-only dialog whose title and message say
 * whether auto-renewal is on or off.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.StoreActivity;

import app.prironor.api.AdsConsentManager;
import app.ui.dialog.choice.ChoiceDialogFragment;

/**
 * Handles a click on the PRIRONOR_MAX store entry. Each click shows exactly one dialog, chosen by
 * purchase state and then by auto-renewal.
 */
public final class StorePrironorMaxClickListener implements View.OnClickListener {
    public final StoreActivity activity;
    public StorePrironorMaxClickListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        StoreActivity this$0 = activity;

        // Subscription is checked first, so auto-renewal is queried only for subscribers.
        if (!AdsConsentManager.getInstance(this$0).isSubscribed(AdsConsentManager.Product.PRIRONOR_MAX)) {
            this$0.showPrironorMaxDetailsDialog();
        } else if (AdsConsentManager.getInstance(this$0).isAutoRenewing(AdsConsentManager.Product.PRIRONOR_MAX)) {
            // Both subscriber dialogs pass null as the second argument and differ only in their
            // title and message string resources.
            ChoiceDialogFragment.newPositiveDialog(this$0, null, R.string.store_activity_prironor_max_already_active_auto_renewing_on_dialog_title, R.string.store_activity_prironor_max_already_active_auto_renewing_on_dialog_message, R.string.common_ok)
                    .showDialog(this$0);
        } else {
            ChoiceDialogFragment.newPositiveDialog(this$0, null, R.string.store_activity_prironor_max_already_active_auto_renewing_off_dialog_title, R.string.store_activity_prironor_max_already_active_auto_renewing_off_dialog_message, R.string.common_ok)
                    .showDialog(this$0);
        }
    }
}
