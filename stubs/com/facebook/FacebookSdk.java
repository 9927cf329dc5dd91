package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's set-up: Facebook's services are not here; it keeps the
 * application context and the app id.
 */
public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
