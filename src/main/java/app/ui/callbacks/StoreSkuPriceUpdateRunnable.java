/*
 * Switches the store screen's one-time product section to the purchasable state. It hides the
 * purchased text, shows the purchase buttons and puts the localised price string from SkuDetails
 * into the price view. It touches views, so it must run on the UI thread.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.at.prironor.activity.StoreActivity;

public final class StoreSkuPriceUpdateRunnable implements Runnable
{
    @NonNull private final StoreActivity activity;
    @NonNull private final SkuDetails skuDetails;

    public StoreSkuPriceUpdateRunnable(@NonNull StoreActivity activity, @NonNull SkuDetails skuDetails)
    {
        super();
        this.activity = activity;
        this.skuDetails = skuDetails;
    }

    @Override
    public final void run()
    {
        activity.prironorPlusPurchasedTextView.setVisibility(View.GONE);
        activity.prironorPlusButtons.setVisibility(View.VISIBLE);
        activity.prironorPlusPriceTextView.setText(skuDetails.getPrice());
    }
}
