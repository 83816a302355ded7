// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not served: needs the Play Store)
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
