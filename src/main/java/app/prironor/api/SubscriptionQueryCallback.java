package app.prironor.api;

import f.a.a.a.g_2;
import f.a.a.a.i;
import f.a.a.a.j;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * First step: it stores the returned details, then queries "subs" products with a
 * PurchaseQueryCallback.
 */
public final class SubscriptionQueryCallback implements j {
    public final AdsConsentManager owner;
    public final Runnable onDone;
    public SubscriptionQueryCallback(AdsConsentManager owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void a(g_2 g, List list) {
        AdsConsentManager owner = this.owner;
        Runnable onDone = this.onDone;
        if (list != null)
            owner.skuDetailsList.addAll(list);
        List skus = Collections.singletonList("ewalkmax.annually.v001");
        ArrayList skuList = new ArrayList<>(skus);
        i b = new i();
        b.a = "subs";
        b.b = skuList;
        // onDone is not run here. It is passed on, so it runs only after the second query answers.
        owner.billingClient.b(b, new PurchaseQueryCallback(owner, onDone));
    }
}
