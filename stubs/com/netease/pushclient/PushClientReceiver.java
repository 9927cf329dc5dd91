/*
 * Dispatches by intent action and ignores any other; a message's notification id hashes title plus
 * text, so a repeated message replaces its earlier notification.
 */
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

import java.util.List;

/**
 * Stand-in for the NetEase push client's receiver: it turns the push service's broadcasts into
 * onGetNewDevId and onReceiveNotifyMessage. By default a message is posted as a notification
 * that opens the app, but not while the app is in front unless forceShowMsgOnFront is set.
 */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.action.NEW_DEVID";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.action.MESSAGE";

    protected boolean forceShowMsgOnFront = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NEW_DEVID.equals(intent.getAction())) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("msg")));
        }
    }

    public void onGetNewDevId(Context context, String newDevId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (!forceShowMsgOnFront && isInFront(context)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.mTitle)
                .setContentText(message.mMsg)
                .setContentIntent(launch == null ? null : PendingIntent.getActivity(context, 0, launch, 0))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((message.mTitle + message.mMsg).hashCode(), notification);
    }

    /**
     * Only a process named as the package with foreground importance counts; a null process list
     * means not in front.
     */
    private static boolean isInFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
