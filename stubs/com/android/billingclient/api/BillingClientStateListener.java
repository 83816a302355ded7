// Stand-in for Google Play Billing's BillingClientStateListener (not served: needs the Play Store)
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
