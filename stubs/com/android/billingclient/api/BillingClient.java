// Stand-in for Google Play Billing's BillingClient (not served: needs the Play Store); it answers unpaid
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing without a Play Store. The connection succeeds, but the store holds no purchases and
 * nothing can be bought: queryPurchases answers an empty list, launchBillingFlow answers
 * ITEM_UNAVAILABLE. querySkuDetailsAsync answers one entry per product id asked for, with that id
 * and type, the placeholder price "N/A" and, for subscriptions, the placeholder period "P1Y" (the
 * store screen shows products only from their details). Only a test's own call of setPurchasesForTest can make a purchase known.
 * Asynchronous answers come on the main thread.
 */
public final class BillingClient {
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * FOR TESTS ONLY: the purchases queryPurchases(skuType) answers from now on (null or an empty
     * list = none). Nothing in the app calls this; a test that calls it should reset it.
     */
    public static void setPurchasesForTest(String skuType, List<Purchase> purchases) {
        synchronized (testPurchases) {
            testPurchases.put(skuType, purchases == null ? new ArrayList<>() : new ArrayList<>(purchases));
        }
    }

    private static List<Purchase> purchases(String skuType) {
        synchronized (testPurchases) {
            List<Purchase> list = testPurchases.get(skuType);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * This stub ignores the context, while the library keeps it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (ready) {
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        } else if (connecting) {
            stateListener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already in the process of connecting to billing service."));
        } else {
            connecting = true;
            // In this stub, setup always succeeds on the next main-thread turn and
            // onBillingServiceDisconnected is never called. The library can instead answer an
            // error or report a disconnect when the Play Store service cannot be reached.
            handler.post(() -> {
                connecting = false;
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            });
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, ""), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject().put("productId", sku).put("type", params.getSkuType()).put("price", "N/A");
                if (SkuType.SUBS.equals(params.getSkuType())) json.put("subscriptionPeriod", "P1Y");
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /** Nothing can be bought here: answers ITEM_UNAVAILABLE, also to the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult answer = ready
                ? result(BillingResponseCode.ITEM_UNAVAILABLE, "No store: " + params.getSku() + " cannot be bought.")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "");
        // The purchases listener gets ITEM_UNAVAILABLE at once, on the caller's thread. The
        // library opens the purchase screen and reports its outcome to the listener later.
        listener.onPurchasesUpdated(answer, null);
        return answer;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (params.getPurchaseToken().isEmpty()) {
            code = BillingResponseCode.DEVELOPER_ERROR;
        } else {
            // The answer is OK only for a token among the purchases given to setPurchasesForTest,
            // and ITEM_NOT_OWNED otherwise. The library asks Google Play, whereas here nothing
            // marks the purchase acknowledged afterwards.
            for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
                for (Purchase purchase : purchases(type)) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        BillingResult answer = result(code, "");
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }
}
