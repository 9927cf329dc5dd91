/*
 * Each builder keeps a hit's fields as strings in insertion order; addProduct numbers products
 * from 1, prefixes each product field with &pr and that number, and records the count under &prc.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders: each builds the parameter map of one hit.
 */
public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> params = new LinkedHashMap<String, String>();
        private int products;

        @SuppressWarnings("unchecked")
        protected T put(String key, Object value) {
            params.put(key, String.valueOf(value));
            return (T) this;
        }

        public T addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.params.entrySet()) {
                params.put("&pr" + products + e.getKey(), e.getValue());
            }
            return put("&prc", products);
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            params.putAll(action.params);
            return (T) this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", value);
        }
    }
}
