/*
 * First stage of a chained details query. Its results are appended to the owner's skuDetailsList,
 * then a subscription-type query for one fixed id is sent. PurchaseQueryCallback adds that reply
 * and then runs onDone.
 */
package app.prironor.api;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SubscriptionQueryCallback implements SkuDetailsResponseListener {
    public final AdsConsentManager owner;
    public final Runnable onDone;
    public SubscriptionQueryCallback(AdsConsentManager owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult g, List list) {
        AdsConsentManager owner = this.owner;
        Runnable onDone = this.onDone;
        // The response code is not checked and a null list is skipped. The second query is sent
        // either way, so onDone waits for both replies.
        if (list != null)
            owner.skuDetailsList.addAll(list);
        List skus = Collections.singletonList("ewalkmax.annually.v001");
        ArrayList skuList = new ArrayList<>(skus);
        SkuDetailsParams b = SkuDetailsParams.newBuilder().setType("subs").setSkusList(skuList).build();
        owner.billingClient.querySkuDetailsAsync(b, new PurchaseQueryCallback(owner, onDone));
    }
}
