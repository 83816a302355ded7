/*
 * A single shared acknowledgement callback that does nothing: the billing result is discarded,
 * whether it reports success or an error.
 */
package app.prironor.api;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class EmptyBillingListener implements AcknowledgePurchaseResponseListener {

    public static final EmptyBillingListener INSTANCE = new EmptyBillingListener();

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

}
