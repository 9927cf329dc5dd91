/*
 * Keeps the action under &pa and each transaction field under its hit key, as strings.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an analytics product action: the action and its transaction fields.
 */
public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    private ProductAction put(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public ProductAction setTransactionId(String id) { return put("&ti", id); }

    public ProductAction setTransactionAffiliation(String affiliation) { return put("&ta", affiliation); }

    public ProductAction setTransactionRevenue(double revenue) { return put("&tr", revenue); }
}
