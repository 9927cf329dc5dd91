package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the NetEase push client: the push service is not here. Started for the first time,
 * it gives the device an id and tells the app's receiver of it.
 */
public class PushManager {
    static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void startService() {
        SharedPreferences prefs = context.getSharedPreferences("netease_push", Context.MODE_PRIVATE);
        if (prefs.getString("devid", null) == null) {
            String devId = UUID.randomUUID().toString();
            prefs.edit().putString("devid", devId).commit();
            context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID)
                    .setPackage(context.getPackageName()).putExtra("devid", devId));
        }
    }
}
