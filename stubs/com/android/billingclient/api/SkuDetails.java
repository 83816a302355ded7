// Stand-in for Google Play Billing's SkuDetails (not served: needs the Play Store)
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's store details, read from its JSON as in the SDK. */
public final class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }

    /** ISO 8601 period of a subscription (e.g. P1Y); empty for in-app products. */
    public String getSubscriptionPeriod() {
        return parsedJson.optString("subscriptionPeriod");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
