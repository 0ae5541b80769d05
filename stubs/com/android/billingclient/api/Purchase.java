// Stand-in for Play Billing (not served by the registries here): only the members that IAPHelper
// and MainActivity call. It answers unpaid: it owns no purchase, and a billing flow ends without one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as its signed JSON (productId, purchaseState, purchaseTime) and signature. */
public class Purchase {

    private final String originalJson, signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }
}
