/*
 * Stores each field as a string under its short key, which HitBuilders prefixes per product.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an analytics product: its fields, keyed as a hit names them.
 */
public class Product {
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    private Product put(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public Product setId(String id) { return put("id", id); }

    public Product setName(String name) { return put("nm", name); }

    public Product setCategory(String category) { return put("ca", category); }

    public Product setBrand(String brand) { return put("br", brand); }

    public Product setVariant(String variant) { return put("va", variant); }

    public Product setPrice(double price) { return put("pr", price); }

    public Product setQuantity(int quantity) { return put("qt", quantity); }
}
