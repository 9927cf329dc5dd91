package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an analytics tracker: it adds its own fields (tracking id, screen name and those
 * given to set) to each hit and logs the hit instead of sending it.
 */
public class Tracker {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        fields.put("&exr", String.valueOf(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        fields.put("&aip", String.valueOf(!enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        fields.put("&aat", String.valueOf(enable));
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Tracker", "send " + sent);
    }
}
