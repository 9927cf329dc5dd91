/*
 * Runs the push IntentService on registration and receive intents and checks the display broadcast
 * and the notification it posts. gcm clears earlier broadcasts, handles one intent, and returns
 * the EXTRA_MESSAGE of the last DISPLAY_MESSAGE_ACTION broadcast, so each call sees only its own
 * message. The second test wraps the context to record PushCommonUtilities.getToken at the moment
 * each broadcast goes out, proving the token is stored or cleared before listeners hear of it.
 */
package com.velmerex.mrm;

import static com.netease.DFW.Game.lastBroadcast;
import static com.netease.DFW.Game.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.netease.DFW.DFW;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = launch().getApplication();
    }

    private String gcm(Intent intent) {
        shadowOf(app).clearBroadcastIntents();
        // handleIntent runs the service's work on the test thread, so the broadcast already exists
        // when lastBroadcast searches for it.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        return lastBroadcast(PushCommonUtilities.DISPLAY_MESSAGE_ACTION, PushCommonUtilities.EXTRA_MESSAGE);
    }

    private static Intent registration(String key, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
    }

    private Notification notification() {
        // Notifications are read at id 0, and each new message replaces the previous one there,
        // which is why the deleted-messages text is read back from the same id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void callbacksBroadcastTheirTextAndMessagesNotify() {
        assertEquals(app.getString(R.string.gcm_registered), gcm(registration("registration_id", "reg-42")));
        assertEquals("reg-42", PushCommonUtilities.getToken());
        assertEquals(app.getPackageName(), lastBroadcast(PushCommonUtilities.DISPLAY_MESSAGE_ACTION).getPackage());
        assertEquals(app.getString(R.string.gcm_unregistered), gcm(registration("unregistered", "reg-42")));
        // Unregistering clears the stored token to the empty string.
        assertEquals("", PushCommonUtilities.getToken());
        assertEquals("From GCM: error (ACCOUNT_MISSING).", gcm(registration("error", "ACCOUNT_MISSING")));
        // The two error codes get different texts; SERVICE_NOT_AVAILABLE is reported as
        // recoverable.
        assertEquals("From GCM: recoverable error (SERVICE_NOT_AVAILABLE).", gcm(registration("error", "SERVICE_NOT_AVAILABLE")));

        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        assertEquals("週末活動開跑", gcm(new Intent(receive).putExtra("message", "週末活動開跑")));
        assertEquals("週末活動開跑", shadowOf(notification()).getContentText().toString());
        // Tapping the notification opens the game activity.
        assertEquals(DFW.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        String deleted = gcm(new Intent(receive).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "5"));
        assertEquals("From GCM: server deleted 5 pending messages!", deleted);
        assertEquals(deleted, shadowOf(notification()).getContentText().toString());
    }

    @Test
    public void tokenIsSetBeforeTheRegisteredBroadcast() {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        String[] tokenAtBroadcast = new String[1];
        Context watching = new ContextWrapper(app) {
            @Override
            public void sendBroadcast(Intent intent) {
                tokenAtBroadcast[0] = PushCommonUtilities.getToken();
                super.sendBroadcast(intent);
            }
        };
        service.onRegistered(watching, "reg-7");
        assertEquals("reg-7", tokenAtBroadcast[0]);
        service.onUnregistered(watching, "reg-7");
        // The same wrapper catches onUnregistered, whose broadcast already sees the token emptied.
        assertEquals("", tokenAtBroadcast[0]);
    }
}
