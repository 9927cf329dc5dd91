package com.velmerex.mrm;

import android.content.Context;
import android.content.Intent;

public final class PushCommonUtilities {
 
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "RICH9 GCM";
 
    /**
     * Receivers must register for this action to get displayMessage broadcasts.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.velmerex.mrm.DISPLAY_MESSAGE";
 
    static final String EXTRA_MESSAGE = "message";
    /**
     * Set by onRegistered in GCMIntentService before its broadcast, and cleared by onUnregistered.
     */
    public static String pushToken = "";
    
    /**
     * Notifies UI to display a message; only this app's receivers get it.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    static String getToken() {
    	return pushToken;
    }
}
