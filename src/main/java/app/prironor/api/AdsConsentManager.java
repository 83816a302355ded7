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

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.map.tile.AppUtils;

import f.a.a.a.a0;
import f.a.a.a.b0;
import f.a.a.a.c;
import f.a.a.a.d_2;
import f.a.a.a.e0;
import f.a.a.a.e_2;
import f.a.a.a.f0;
import f.a.a.a.f_2;
import f.a.a.a.g_2;
import f.a.a.a.h_2;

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
 * Single holder of the billing client that tracks connection state, keeps SKU details and answers
 * entitlement checks. It implements h_2 and passes itself to d_2, so its j() gets purchase results
 * and the errors routed back from launchPurchaseFlow.
 */
public class AdsConsentManager implements h_2 {

    /**
     * Set only by getInstance, always to the application context. isPlusPurchased reads it.
     */
    @SuppressLint("StaticFieldLeak")
    public static AdsConsentManager instance;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public final c billingClient;

    /**
     * Copy-on-write lists let a listener remove itself while it is being notified, without a
     * ConcurrentModificationException. whenConnected's listener does this from onConnectionFailed.
     */
    public final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    public final List<PurchaseListener> purchaseListeners = new CopyOnWriteArrayList<>();

    public final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();

    public ConnectionState connectionState = ConnectionState.CONNECTING;

    public String lastErrorMessage = null;

    public AdsConsentManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            billingClient = new d_2(null, context, this);

            billingClient.c(new e_2() {
                @Override
                public void a(g_2 billingResult) {

                    // CONNECTED has to be set before queryPurchases, which returns without running
                    // anything in any other state.
                    if (billingResult.a == 0) {

                        connectionState = ConnectionState.CONNECTED;

                        // Inside this anonymous class, this is the e_2 listener, not the manager.
                        queryPurchases(new ActivityRefresher(this));



                    } else {
                        // The message is stored before notifying so that listeners added later
                        // through addConnectionListener get the same text.
                        connectionState = ConnectionState.CONNECTION_ERROR;
                        lastErrorMessage = billingResult.b;
                        for (ConnectionListener connectionListener : connectionListeners) {
                            connectionListener.onConnectionFailed(lastErrorMessage);
                        }
                    }
                }

                @Override
                public void b() {
                    // DISCONNECTED has no case in addConnectionListener, so listeners added after
                    // a disconnect are neither queued nor called.
                    connectionState = ConnectionState.DISCONNECTED;
                }
            });

        }
    }

    /**
     * Creates the single instance on first use from the application context, so no Activity is
     * kept in the static fields. Contexts passed on later calls are ignored.
     */
    public static AdsConsentManager getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new AdsConsentManager(appContext);
        }
        return instance;
    }

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(String errorCode);
    }

    public interface PurchaseListener {
        void onUserCanceled();

        void onProductPurchased(Product product);

        void onPurchaseError();
    }

    /**
     * Runs runnable once after the connection attempt ends, whether it succeeded or failed. In
     * CONNECTED or CONNECTION_ERROR state it runs at once on the calling thread, and in
     * DISCONNECTED it never runs.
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
     * Only CONNECTING queues the listener. The two settled states call it at once, and
     * DISCONNECTED drops it.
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
     * Needs CONNECTED state and cached details for the product, or a BillingException is thrown
     * before anything is sent. After that, every failure is reported through j() instead of being
     * thrown.
     */
    public void launchPurchaseFlow(Activity activity, Product product) throws BillingException {
        if (connectionState != ConnectionState.CONNECTED) {
            throw new BillingException("Invalid connection state: " + connectionState);
        }

        SkuDetails skuDetails = findSkuDetails(product);
        if (skuDetails == null) {
            throw new BillingException("Unable to retrieve SKU details for product: " + product);
        }



        billingClient.c(new e_2() {
            @Override
            public void a(g_2 billingResult) {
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
                    String firstType = firstParamsDetails.b();
                    for (int index = 0; index < paramsSkuDetails.size(); index++) {
                        SkuDetails otherDetails = paramsSkuDetails.get(index);
                        // A play_pass_subs item on either side of a comparison is exempt from this
                        // same-type rule. The package-name check below has the same exemption.
                        if (!firstType.equals("play_pass_subs") && !otherDetails.b().equals("play_pass_subs")
                                && !firstType.equals(otherDetails.b())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String firstPackageName = firstParamsDetails.c();
                    for (int index = 0; index < paramsSkuDetails.size(); index++) {
                        SkuDetails otherDetails = paramsSkuDetails.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherDetails.b().equals("play_pass_subs")
                                && !firstPackageName.equals(otherDetails.c())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }
                f_2 params = new f_2();
                // params.a is true whenever the first SKU's c() is non-empty. That alone counts as
                // an extra param in the check below, so such a SKU is rejected when k is false.
                params.a = !paramsSkuDetails.get(0).c().isEmpty();
                params.b = null;
                params.e = null;
                params.c = null;
                params.d = null;
                params.f = 0;
                params.g = paramsSkuDetails;
                params.h = false;

                // Launch the billing flow
                d_2 clientImpl = (d_2) billingClient;
                // From here on, failures are not thrown to the caller. Each branch hands a result
                // to this class's j() with a null list, so purchase listeners get onUserCanceled
                // for code 1 and onPurchaseError for any other code, including 0.
                if (!clientImpl.d()) {
                    ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.l, null);
                } else {
                    ArrayList<SkuDetails> flowSkuDetails = new ArrayList<>();
                    flowSkuDetails.addAll(params.g);
                    SkuDetails firstSkuDetails = flowSkuDetails.get(0);
                    String skuType = firstSkuDetails.b();
                    // These capability checks run in order, and the first one that fails decides
                    // the reported result. None of them launches anything.
                    if (skuType.equals("subs") && !clientImpl.h) {
                        f.e.b.a.f.j.a.b("BillingClient", "Current client doesn't support subscriptions.");
                        ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.n, null);
                    } else if (params.c != null && !clientImpl.i) {
                        f.e.b.a.f.j.a.b("BillingClient", "Current client doesn't support subscriptions update.");
                        ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.o, null);
                    } else if ((params.h || params.b != null || params.e != null || params.f != 0 || params.a)
                            && !clientImpl.k) {
                        f.e.b.a.f.j.a.b("BillingClient",
                                "Current client doesn't support extra params for buy intent.");
                        ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.g, null);
                    } else if (flowSkuDetails.size() > 1 && !clientImpl.p) {
                        f.e.b.a.f.j.a.b("BillingClient", "Current client doesn't support multi-item purchases.");
                        ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.p, null);
                    } else {
                        // Used only in the log message. Two SKUs give "A, B", built from each
                        // SkuDetails' toString.
                        String skuNames = "";
                        for (int index = 0; index < flowSkuDetails.size(); index++) {
                            skuNames = skuNames + flowSkuDetails.get(index);
                            if (index < flowSkuDetails.size() - 1) {
                                skuNames = skuNames + ", ";
                            }
                        }
                        f.e.b.a.f.j.a.a("BillingClient",
                                "Constructing buy intent for " + skuNames + ", item type: " + skuType);
                        Future buyIntentFuture;
                        if (clientImpl.k) {
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", clientImpl.b);
                            if (params.f != 0) {
                                bundle.putInt("prorationMode", params.f);
                            }
                            if (!TextUtils.isEmpty(params.b)) {
                                bundle.putString("accountId", params.b);
                            }
                            if (!TextUtils.isEmpty(params.e)) {
                                bundle.putString("obfuscatedProfileId", params.e);
                            }
                            if (params.h) {
                                bundle.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(params.c)) {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{params.c})));
                            }
                            if (!TextUtils.isEmpty(params.d)) {
                                bundle.putString("oldSkuPurchaseToken", params.d);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // Pending purchases are enabled in the request only when both l and q
                            // are set.
                            if (clientImpl.l && clientImpl.q) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            // Each offer list gets one entry per SKU even when the value is empty
                            // or 0, so index i in every list refers to the i-th SKU. For offer_id
                            // values "" and "x" the list sent is ["", "x"]. A list is attached
                            // only when at least one entry is non-empty or non-zero.
                            for (int index = 0; index < flowSkuDetails.size(); index++) {
                                SkuDetails details = flowSkuDetails.get(index);
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                String offerIdToken = "";
                                // details.a is parsed as JSON here. If it does not parse, the
                                // token stays "" and that SKU adds an empty entry instead of
                                // failing the launch.
                                try {
                                    offerIdToken = new JSONObject(details.a).optString("offer_id_token");
                                } catch (JSONException ignored) {
                                }
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferType |= offerType != 0;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (hasOfferIdToken) {
                                // An offer token on any SKU aborts the whole launch when n is
                                // false. Result s.h goes to j() and no intent is started.
                                if (!clientImpl.n) {
                                    ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.h, null);
                                    return;
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            boolean hasSkuPackageName;
                            if (!TextUtils.isEmpty(firstSkuDetails.c())) {
                                bundle.putString("skuPackageName", firstSkuDetails.c());
                                hasSkuPackageName = true;
                            } else {
                                hasSkuPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // The first SKU is sent as the main item passed to e0, and only the
                            // rest go into these lists. Three SKUs give two-element lists.
                            if (flowSkuDetails.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(flowSkuDetails.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(flowSkuDetails.size() - 1);
                                for (int index = 1; index < flowSkuDetails.size(); index++) {
                                    additionalSkus.add(flowSkuDetails.get(index).a());
                                    additionalSkuTypes.add(flowSkuDetails.get(index).b());
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                            // The proxy package comes from the launching activity's own intent. If
                            // that package is not installed, the text "package not found" is sent
                            // as its version instead of failing.
                            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion",
                                            clientImpl.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // Worked example: with o set and a non-empty c() on the first SKU the
                            // request uses 15. With o set but an empty c(), it is 9 if l is set.
                            // Without o or l, it is 7 when the h flag is set and otherwise 6.
                            int apiVersion = clientImpl.o && hasSkuPackageName ? 15 : clientImpl.l ? 9 : params.h ? 7 : 6;
                            buyIntentFuture = clientImpl.h(
                                    new e0(clientImpl, apiVersion, firstSkuDetails, skuType, params, bundle), 5000L, null);
                        } else {
                            buyIntentFuture = params.c != null
                                    ? clientImpl.h(new f0(clientImpl, params, firstSkuDetails), 5000L, null)
                                    : clientImpl.h(new f.a.a.a.k(clientImpl, firstSkuDetails, skuType), 5000L, null);
                        }
                        try {
                            // Blocks the calling thread for up to 5000 ms, the same limit given to
                            // h() above.
                            Bundle buyIntentBundle = (Bundle) buyIntentFuture.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = f.e.b.a.f.j.a.d(buyIntentBundle, "BillingClient");
                            String debugMessage = f.e.b.a.f.j.a.e(buyIntentBundle, "BillingClient");
                            // A non-zero code goes to clientImpl.g() instead of j(), and no
                            // activity is started.
                            if (responseCode != 0) {
                                f.e.b.a.f.j.a.b("BillingClient",
                                        "Unable to buy item, Error response code: " + responseCode);
                                g_2 errorResult = new g_2();
                                errorResult.a = responseCode;
                                errorResult.b = debugMessage;
                                clientImpl.g(errorResult);
                                return;
                            }
                            Intent intent = new Intent(activity, ProxyBillingActivity.class);
                            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                            activity.startActivity(intent);
                        } catch (TimeoutException | CancellationException e) {
                            f.e.b.a.f.j.a.b("BillingClient",
                                    "Time out while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                            ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.m, null);
                            return;
                        } catch (Exception e) {
                            f.e.b.a.f.j.a.b("BillingClient",
                                    "Exception while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                            ((AdsConsentManager) clientImpl.d.b.a_4).j(f.a.a.a.s.l, null);
                            return;
                        }
                        g_2 launchResult = f.a.a.a.s.k;
                    }
                }
            }

            @Override
            public void b() {

            }
        });

    }

    /**
     * Linear search on a(), where the first match wins. Null means the product's details are not
     * cached, which launchPurchaseFlow turns into a BillingException.
     */
    public SkuDetails findSkuDetails(Product product) {
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.a().equals(product.sku)) {
                return skuDetails;
            }
        }
        return null;
    }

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
        List<Purchase> purchaseListSub = billingClient.a("inapp").a;
        if (purchaseListSub != null) {
            if (purchaseListSub != null) {
                for (Purchase purchase : purchaseListSub) {
                    if (purchase.b().equals("ewalkplus.v001")) {
                        if (purchase.a()==1) purchased = true;
                    }
                }
            }
        }



        if (!purchased) {
            // fall back to an installed pro app with the expected signing certificate, then to the other unlock check

            purchased = AppUtils.isSignedPackageInstalled(appContext, "com.at.prironor.pro",
                    "F5:30:D1:E7:9C:FD:21:60:23:51:68:3C:C8:A2:30:B6:7A:23:B7:C4:43:EE:6A:F0:1F:B3:FC:F8:E2:49:7E:BB");

            if (!purchased) {
                purchased = AppUtils.isProUnlocked(appContext);
            }

        }

        return purchased;

    }

    public boolean isPremium() {
        return isPlusPurchased() || isMaxSubscribed();
    }

    /**
     * Only "subs" products are accepted, so passing PRIRONOR_PLUS throws. Only state 1 counts as
     * subscribed.
     */
    public boolean isSubscribed(Product product) {

        if (!product.type.equals("subs")) {
            throw new IllegalArgumentException("Error: the product " + product.sku + " is not a subscription");
        }

        boolean subscribed = false;
        List<Purchase> purchaseListSub = billingClient.a("subs").a;
        if (purchaseListSub != null) {
            if (purchaseListSub != null) {
                for (Purchase purchase : purchaseListSub) {
                    if (purchase.b().equals(product.sku)) {
                        if (purchase.a()==1) subscribed = true;
                    }
                }
            }
        }


        return subscribed;


    }


    /**
     * True only for a subscription in state 1 whose purchase JSON has autoRenewing true; a missing
     * field reads as false.
     */
    public boolean isAutoRenewing(Product product) {

        if (!product.type.equals("subs")) {
            throw new IllegalArgumentException("Error: the product " + product.sku + " is not a subscription");
        }

        boolean isAutoRenewing = false;
        List<Purchase> purchaseListSub = billingClient.a("subs").a;
        if (purchaseListSub != null) {
            if (purchaseListSub != null) {
                for (Purchase purchase : purchaseListSub) {
                    if (purchase.b().equals(product.sku)) {
                        if (purchase.a()==1) {
                            if (purchase.c.optBoolean("autoRenewing")) {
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
     * Code 0 with a list reports and acknowledges purchased items, and code 1 tells every listener
     * the user canceled. Anything else, including 0 with a null list, is an error for every
     * listener.
     */
    @Override
    public void j(g_2 billingResult, List<Purchase> list) {

        int responseCode = billingResult.a;

        // 0: OK, 1: user canceled; purchase state 1: purchased, 2: pending
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : list) {
                if (purchase.a() == 1) {

                    for (PurchaseListener purchaseListener : purchaseListeners) {
                        String purchasedSku = purchase.b();
                        // purchasedProduct is null when the SKU matches no Product constant, so
                        // listeners must handle a null product.
                        Product purchasedProduct = Arrays
                                .stream(Product.values())
                                .filter(product -> product.sku.equals(purchasedSku))
                                .findFirst()
                                .orElse(null);
                        purchaseListener.onProductPurchased(purchasedProduct);
                    }

                    // Acknowledgement is tried only when "acknowledged" is present and false; a
                    // missing field counts as already acknowledged. By this point listeners have
                    // already been told of the purchase.
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        JSONObject jo = purchase.c;
                        // Prefers "token", then "purchaseToken". With neither, the token is "" and
                        // the empty-token branch below skips the acknowledgement.
                        String token = jo.optString("token", jo.optString("purchaseToken"));
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        f.a.a.a.a acknowledgePurchaseParams = new f.a.a.a.a();
                        acknowledgePurchaseParams.a = token;
                        EmptyBillingListener acknowledgeListener = EmptyBillingListener.INSTANCE;
                        d_2 clientImpl = (d_2) billingClient;
                        // the acknowledge result is not reported anywhere
                        if (!clientImpl.d()) {
                            g_2 notReadyResult = f.a.a.a.s.l;
                        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                            f.e.b.a.f.j.a.b("BillingClient", "Please provide a valid purchase token.");
                            g_2 invalidTokenResult = f.a.a.a.s.i;
                        } else if (!clientImpl.l) {
                            g_2 unsupportedResult = f.a.a.a.s.b;
                        } else if (clientImpl.h(new a0(clientImpl, acknowledgePurchaseParams, acknowledgeListener),
                                30000L, new b0(acknowledgeListener)) == null) {
                            clientImpl.e();
                        }
                    }
                } else if (purchase.a() == 2) {
                    // Pending purchases are only logged: no listener is called and nothing is
                    // acknowledged. The entitlement checks treat them as not bought until their
                    // state is 1.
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



    public enum ConnectionState {
        CONNECTING, CONNECTION_ERROR, CONNECTED, DISCONNECTED;
    }

    /**
     * type must be "subs" or "inapp", since isSubscribed and isAutoRenewing reject anything but
     * "subs". The SKU strings are repeated as literals in isPlusPurchased and queryPurchases and
     * must stay in step.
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

        List skuList = Collections.singletonList("ewalkplus.v001");

        ArrayList<String> skuListFinal = new ArrayList<>(skuList);
        f.a.a.a.i skuDetailsParams = new f.a.a.a.i();
        skuDetailsParams.a = "inapp";
        skuDetailsParams.b = skuListFinal;
        billingClient.b(skuDetailsParams, new SubscriptionQueryCallback(this, runnable));



    }
}
