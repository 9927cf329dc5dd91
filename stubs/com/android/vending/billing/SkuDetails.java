package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Google Play item's details, read from its JSON as Play gives it.
 */
public class SkuDetails {
    private final String price;
    private final String currencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        price = o.optString("price");
        currencyCode = o.optString("price_currency_code");
    }

    public String getPrice() { return price; }

    public String getCurrencyCode() { return currencyCode; }
}
