package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library's registrar: it reads whether the app's server has the
 * registration, a flag kept in the library's preferences.
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";

    public static boolean isRegisteredOnServer(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("onServer", false);
    }
}
