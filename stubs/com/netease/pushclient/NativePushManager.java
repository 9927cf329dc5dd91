package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase push client's local alarms: an alarm is a message that AlarmManager
 * delivers to the app's push receiver when it is due. PushManager.init must run first.
 */
public class NativePushManager {
    private static final Map<String, Intent> alarms = new HashMap<String, Intent>();
    private static final Map<String, Long> dueTimes = new HashMap<String, Long>();

    public static void newAlarm(String id, String title, String msg, String sound) {
        alarms.put(id, new Intent(PushClientReceiver.ACTION_MESSAGE)
                .putExtra("title", title).putExtra("msg", msg).putExtra("sound", sound));
    }

    public static void setOnceLater(String id, int seconds) {
        dueTimes.put(id, System.currentTimeMillis() + seconds * 1000L);
    }

    public static void startAlarm(String id) {
        Context context = PushManager.context;
        Intent message = alarms.get(id).setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, id.hashCode(), message, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, dueTimes.get(id), operation);
    }
}
