/*
 * Last stage of the details query chain: it appends any returned details to the owner's list, then
 * runs onDone if one was given.
 */
package app.prironor.api;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class PurchaseQueryCallback implements SkuDetailsResponseListener {
    public final AdsConsentManager owner;
    public final Runnable onDone;
    public PurchaseQueryCallback(AdsConsentManager owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult g, List list) {
        AdsConsentManager owner = this.owner;
        Runnable onDone = this.onDone;
        // The result is never examined, so onDone runs even when the list is null or the response
        // code reports an error.
        if (list != null)
            owner.skuDetailsList.addAll(list);
        if (onDone != null) {
            onDone.run();
        }
    }
}
