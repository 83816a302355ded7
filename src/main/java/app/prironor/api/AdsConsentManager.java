/*
 * Wraps a Play Billing client to report whether the user owns the one-time "inapp" product or the
 * "subs" subscription, and to launch purchases. One instance, made through getInstance, opens the
 * client connection when it is built. The setup callback records a ConnectionState: on success it
 * requests SKU details, and on failure it tells the registered ConnectionListeners. Purchase
 * results arrive through onPurchasesUpdated, which notifies PurchaseListeners and acknowledges
 * purchased items. The status checks query the client's purchases synchronously on each call, and
 * launchPurchaseFlow needs CONNECTED state and matching SKU details already in skuDetailsList.
 */
package app.prironor.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.map.tile.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own PurchasesUpdatedListener: the builder is given this, so every purchase result
 * from the client reaches onPurchasesUpdated.
 */
public class AdsConsentManager implements PurchasesUpdatedListener {

    /**
     * Held statically next to appContext, which is the application context rather than the
     * caller's, so the stored instance does not keep the activity passed to getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    public static AdsConsentManager instance;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Built once in the constructor; every connection, query and launch in this class goes through
     * it.
     */
    public final BillingClient billingClient;

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener can remove itself during a loop,
     * as whenConnected's one-shot listeners do, without a ConcurrentModificationException.
     */
    public final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    public final List<PurchaseListener> purchaseListeners = new CopyOnWriteArrayList<>();

    /**
     * Searched by findSkuDetails; while it holds no entry for a product, launchPurchaseFlow throws
     * for that product.
     */
    public final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * Starts as CONNECTING, so listeners added before setup finishes are queued. The setup
     * callback moves it to CONNECTED or CONNECTION_ERROR, and a service disconnect moves it to
     * DISCONNECTED.
     */
    public ConnectionState connectionState = ConnectionState.CONNECTING;

    /**
     * Debug message from a failed setup; addConnectionListener passes it to listeners that
     * register after the failure.
     */
    public String lastErrorMessage = null;

    /**
     * Throws on a null context before any client exists; the connection starts here, so building
     * the manager is enough to begin setup.
     */
    public AdsConsentManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            // enablePendingPurchases lets the client report purchases in state 2 (pending), which
            // onPurchasesUpdated only logs.
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

            billingClient.startConnection(new Refresher(this) {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    // Response code 0 means OK; any other code is treated as a setup failure.
                    if (billingResult.getResponseCode() == 0) {

                        connectionState = ConnectionState.CONNECTED;

                        // The state must already be CONNECTED here, because queryPurchases returns
                        // at once in any other state.
                        queryPurchases(new ActivityRefresher(this));



                    } else {
                        // Listeners queued while CONNECTING are told of the failure but stay in
                        // the list; later registrants get lastErrorMessage directly from
                        // addConnectionListener.
                        connectionState = ConnectionState.CONNECTION_ERROR;
                        lastErrorMessage = billingResult.getDebugMessage();
                        for (ConnectionListener connectionListener : connectionListeners) {
                            connectionListener.onConnectionFailed(lastErrorMessage);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // addConnectionListener has no case for DISCONNECTED, so a listener added in
                    // this state is neither queued nor called.
                    connectionState = ConnectionState.DISCONNECTED;
                }
            });

        }
    }

    /**
     * Only the first call's context is used, and it must be non-null because getApplicationContext
     * is called on it; later calls return the same instance whatever context they pass.
     */
    public static AdsConsentManager getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new AdsConsentManager(appContext);
        }
        return instance;
    }

    /**
     * Setup outcome callbacks; errorCode carries the client's debug message, not a numeric code.
     */
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(String errorCode);
    }

    /**
     * Purchase flow results; onProductPurchased receives null when the purchased SKU matches no
     * Product.
     */
    public interface PurchaseListener {
        void onUserCanceled();

        void onProductPurchased(Product product);

        void onPurchaseError();
    }

    /**
     * Runs runnable once setup has settled, whether it succeeded or failed. Each listener removes
     * itself before running, so it fires at most once. If setup has already settled, runnable runs
     * synchronously inside addConnectionListener.
     */
    public static void whenConnected(Context context, Runnable runnable) {
        getInstance(context).addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                getInstance(context).connectionListeners.remove(this);
                runnable.run();
            }

            @Override
            public void onConnectionFailed(String pErrorCode) {
                getInstance(context).connectionListeners.remove(this);
                runnable.run();
            }
        });
    }

    /**
     * A listener added while setup is pending is queued; once setup has settled it is called at
     * once on the caller's thread.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        switch (connectionState) {
            case CONNECTING:
                connectionListeners.add(connectionListener);
                break;
            case CONNECTED:
                connectionListener.onConnected();
                break;
            case CONNECTION_ERROR:
                connectionListener.onConnectionFailed(lastErrorMessage);
                break;
        }
    }

    /**
     * Checks the state and then the loaded SKU details, throwing BillingException for either
     * failure before any UI appears. For example, a call made while CONNECTING throws "Invalid
     * connection state: CONNECTING".
     */
    public void launchPurchaseFlow(Activity activity, Product product) throws BillingException {
        if (connectionState != ConnectionState.CONNECTED) {
            throw new BillingException("Invalid connection state: " + connectionState);
        }

        // Returns null until skuDetailsList holds an entry whose SKU equals product.sku.
        SkuDetails skuDetails = findSkuDetails(product);
        if (skuDetails == null) {
            throw new BillingException("Unable to retrieve SKU details for product: " + product);
        }



        // The billing flow is started only inside this connection callback, so it waits until this
        // setup call reports back.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Build the flow parameters for the requested SKU
                ArrayList<SkuDetails> paramsSkuDetails = new ArrayList<>();
                paramsSkuDetails.add(skuDetails);
                if (paramsSkuDetails.isEmpty()) {
                    throw new IllegalArgumentException("SkuDetails must be provided.");
                }
                for (int index = 0; index < paramsSkuDetails.size(); index++) {
                    if (paramsSkuDetails.get(index) == null) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                }
                if (paramsSkuDetails.size() > 1) {
                    SkuDetails firstParamsDetails = paramsSkuDetails.get(0);
                    String firstType = firstParamsDetails.getType();
                    for (int index = 0; index < paramsSkuDetails.size(); index++) {
                        SkuDetails otherDetails = paramsSkuDetails.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherDetails.getType().equals("play_pass_subs")
                                && !firstType.equals(otherDetails.getType())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                }
                // The outcome of the flow is not returned here; it arrives later in
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * Linear search that returns the first entry whose SKU equals product.sku, or null when none
     * does; product must be non-null.
     */
    public SkuDetails findSkuDetails(Product product) {
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(product.sku)) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * PRIRONOR_MAX has type "subs", so it passes isSubscribed's type guard.
     */
    public boolean isMaxSubscribed() {
        return isSubscribed(Product.PRIRONOR_MAX);
    }

    /**
     * Queries inapp purchases on every call, and only state 1 counts, so a pending purchase is not
     * premium. The SKU literal must match Product.PRIRONOR_PLUS.sku. The fallback below reads
     * appContext, which only getInstance sets.
     */
    public boolean isPlusPurchased() {
        boolean purchased = false;
        // Queries the client on every call. If the returned list is null, purchased stays false
        // and the fallbacks below run.
        List<Purchase> purchaseListSub = billingClient.queryPurchases("inapp").getPurchasesList();
        if (purchaseListSub != null) {
            if (purchaseListSub != null) {
                for (Purchase purchase : purchaseListSub) {
                    if (purchase.getSku().equals("ewalkplus.v001")) {
                        if (purchase.getPurchaseState()==1) purchased = true;
                    }
                }
            }
        }



        // The fallbacks run only when no purchased inapp entry matched; the second runs only if
        // the first also returns false.
        if (!purchased) {
            // fall back to an installed pro app with the expected signing certificate, then to the other unlock check

            purchased = AppUtils.isPackageSignatureValid(appContext, "com.at.prironor.pro",
                    "F5:30:D1:E7:9C:FD:21:60:23:51:68:3C:C8:A2:30:B6:7A:23:B7:C4:43:EE:6A:F0:1F:B3:FC:F8:E2:49:7E:BB");

            if (!purchased) {
                purchased = AppUtils.isProVersion(appContext);
            }

        }

        return purchased;

    }

    /**
     * isPlusPurchased runs first, and when it returns true the subscription query is skipped by
     * short-circuit evaluation.
     */
    public boolean isPremium() {
        return isPlusPurchased() || isMaxSubscribed();
    }

    /**
     * Only "subs" products are accepted, so passing PRIRONOR_PLUS throws. Only state 1 counts as
     * subscribed.
     */
    public boolean isSubscribed(Product product) {

        // Compares the type with "subs", the type PRIRONOR_MAX carries.
        if (!product.type.equals("subs")) {
            throw new IllegalArgumentException("Error: the product " + product.sku + " is not a subscription");
        }

        boolean subscribed = false;
        // Any entry with a matching SKU in state 1 sets the result, and later entries cannot clear
        // it.
        List<Purchase> purchaseListSub = billingClient.queryPurchases("subs").getPurchasesList();
        if (purchaseListSub != null) {
            if (purchaseListSub != null) {
                for (Purchase purchase : purchaseListSub) {
                    if (purchase.getSku().equals(product.sku)) {
                        if (purchase.getPurchaseState()==1) subscribed = true;
                    }
                }
            }
        }


        return subscribed;


    }


    /**
     * Has the same type guard as isSubscribed. Returns true only when a purchased (state 1) entry
     * with the product's SKU also reports auto-renewing, so a canceled subscription that is still
     * active gives false.
     */
    public boolean isAutoRenewing(Product product) {

        if (!product.type.equals("subs")) {
            throw new IllegalArgumentException("Error: the product " + product.sku + " is not a subscription");
        }

        boolean isAutoRenewing = false;
        List<Purchase> purchaseListSub = billingClient.queryPurchases("subs").getPurchasesList();
        if (purchaseListSub != null) {
            if (purchaseListSub != null) {
                for (Purchase purchase : purchaseListSub) {
                    if (purchase.getSku().equals(product.sku)) {
                        if (purchase.getPurchaseState()==1) {
                            if (purchase.isAutoRenewing()) {
                                isAutoRenewing = true;
                            }
                        }
                    }
                }
            }
        }


        return isAutoRenewing;
    }

    /**
     * Success with a non-null list notifies listeners for each purchased item, and code 1 fires
     * onUserCanceled. Every other case, including code 0 with a null list, fires onPurchaseError.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        int responseCode = billingResult.getResponseCode();

        // 0: OK, 1: user canceled; purchase state 1: purchased, 2: pending
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == 1) {

                    // Each listener gets one callback per purchased item. The Product is resolved
                    // again for each listener by matching the SKU against Product.values(), and an
                    // unknown SKU gives null.
                    for (PurchaseListener purchaseListener : purchaseListeners) {
                        String purchasedSku = purchase.getSku();
                        Product purchasedProduct = Arrays
                                .stream(Product.values())
                                .filter(product -> product.sku.equals(purchasedSku))
                                .findFirst()
                                .orElse(null);
                        purchaseListener.onProductPurchased(purchasedProduct);
                    }

                    // Listeners were already notified above, so they run even if the token check
                    // below throws or the acknowledge later fails; items that are already
                    // acknowledged are skipped.
                    if (!purchase.isAcknowledged()) {
                        String token = purchase.getPurchaseToken();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                        EmptyBillingListener acknowledgeListener = EmptyBillingListener.INSTANCE;
                        // the acknowledge result is not reported anywhere
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    }
                } else if (purchase.getPurchaseState() == 2) {
                    Log.i(AdsConsentManager.class.getName(), "handlePurchase Purchase.PurchaseState.PENDING");
                }
            }
        } else if (responseCode == 1) {
            for (PurchaseListener purchaseListener : purchaseListeners) {
                purchaseListener.onUserCanceled();
            }
        } else {
            // Handle any other error codes.
            for (PurchaseListener purchaseListener : purchaseListeners) {
                purchaseListener.onPurchaseError();
            }
        }

    }



    /**
     * Only onBillingServiceDisconnected sets DISCONNECTED.
     */
    public enum ConnectionState {
        CONNECTING, CONNECTION_ERROR, CONNECTED, DISCONNECTED;
    }

    /**
     * Each constant pairs a billing product type with its SKU. onPurchasesUpdated and
     * findSkuDetails match on sku, and isSubscribed checks type.
     */
    public enum Product {

        PRIRONOR_MAX("subs", "ewalkmax.annually.v001"),
        PRIRONOR_PLUS("inapp", "ewalkplus.v001");

        public String type;
        public String sku;

        Product(String type, String sku) {
            this.type = type;
            this.sku = sku;
        }
    }

    /**
     * Checked exception that launchPurchaseFlow throws when the state or missing SKU details
     * prevent a launch.
     */
    public static class BillingException extends Exception {

        public BillingException(String pMessage) {
            super(pMessage);
        }
    }

    /**
     * Does nothing, and skips runnable, unless CONNECTED. Only the PRIRONOR_PLUS SKU is requested, as
     * type "inapp", and the literal must match Product.PRIRONOR_PLUS.sku.
     */
    public void queryPurchases(Runnable runnable) {
        if (connectionState != ConnectionState.CONNECTED) {
            return;
        }

        // The singleton list is copied into a mutable ArrayList before it goes to the params
        // builder.
        List skuList = Collections.singletonList("ewalkplus.v001");

        ArrayList<String> skuListFinal = new ArrayList<>(skuList);
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(skuListFinal).build();
        // runnable is only passed to the callback and is not run here, so any follow-up waits for
        // the async query to answer.
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SubscriptionQueryCallback(this, runnable));



    }

    /**
     * Listener of the client's connection; it keeps the manager, so the refresh that follows the
     * first purchases query can reach the manager's listeners.
     */
    public abstract static class Refresher implements BillingClientStateListener {
        /**
         * Public so subclasses, such as the anonymous one in the constructor, can reach the
         * manager.
         */
        public final AdsConsentManager manager;

        public Refresher(AdsConsentManager manager) {
            this.manager = manager;
        }
    }
}
