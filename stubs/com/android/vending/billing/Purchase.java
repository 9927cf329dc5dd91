/*
 * Unlike the Play billing sample's Purchase, it takes no item type or signature and keeps only
 * five fields.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Google Play purchase, read from the purchase's JSON as Play gives it.
 */
public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        developerPayload = o.optString("developerPayload");
    }

    public String getOrderId() { return orderId; }

    public String getPackageName() { return packageName; }

    public String getSku() { return sku; }

    public String getToken() { return token; }

    public String getDeveloperPayload() { return developerPayload; }
}
