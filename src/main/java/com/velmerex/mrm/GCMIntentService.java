/*
 * Receives push callbacks from GCM through GCMBaseIntentService, which is built with
 * PushCommonUtilities.SENDER_ID. Registration stores the token in the shared static
 * PushCommonUtilities.pushToken, and unregistration resets it to an empty string. Every callback
 * sends a text to the app's UI through PushCommonUtilities.displayMessage. Incoming messages and
 * deleted-message counts also post a system notification that opens DFW.
 */
package com.velmerex.mrm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.netease.DFW.DFW;

public class GCMIntentService extends GCMBaseIntentService {
	 
    private static final String TAG = "GCMIntentService";
    
    public GCMIntentService() {
        // The base service uses this sender id when it registers with GCM.
        super(PushCommonUtilities.SENDER_ID);
    }
 
    /**
     * Method called on device registered
    **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // The token is stored before the broadcast, so a receiver that reads getToken sees the new
        // value.
        PushCommonUtilities.pushToken = registrationId;
        PushCommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
    }
 
    /**
     * Method called on device unregistred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        PushCommonUtilities.pushToken = "";
        PushCommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }
 
    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // getStringExtra returns null when the extra is missing, and that null is then passed to
        // both the broadcast and the notification.
        String message = intent.getStringExtra(PushCommonUtilities.EXTRA_MESSAGE);
        PushCommonUtilities.displayMessage(context, message);
        // notifies user
        generateNotification(context, message);
    }
 
    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The count fills the string's format argument, so total 5 puts 5 into the gcm_deleted
        // text.
        String message = getString(R.string.gcm_deleted, total);
        PushCommonUtilities.displayMessage(context, message);
        // notifies user
        generateNotification(context, message);
    }
 
    /**
     * Method called on Error
     * */
    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        PushCommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        PushCommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
                errorId));
        // The base class decides what is returned for recoverable errors.
        return super.onRecoverableError(context, errorId);
    }
    
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.ic_launcher;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context).setTicker(message).setSmallIcon(icon);
        String title = context.getString(R.string.app_name);
        
        // Tapping the notification targets DFW; with CLEAR_TOP and SINGLE_TOP, an existing DFW
        // instance is brought forward.
        Intent notificationIntent = new Intent(context, DFW.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        
        builder = builder.setContentIntent(intent).setContentTitle(title).setContentText(message).setDefaults(Notification.DEFAULT_ALL);
        
        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Every notification uses the fixed id 0, so a new message replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, notification);
    }
}
