/*
 * Handles push callbacks: a new device id is only logged. A message titled exactly clock starts
 * AlarmActivity with the message body in its params extra, and every other message goes to the
 * base receiver with forceShowMsgOnFront set first.
 */
package com.melvirex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorvirio.AlarmActivity;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class Rich9PushClientReceiver extends PushClientReceiver {
	@Override
	public void onGetNewDevId(Context context, String newDevId) {
		if(TextUtils.isEmpty(newDevId)){
			Log.d("AndroidPush","devid is empty");
		}
		else {	
			Log.d("AndroidPush", context.getPackageName() + "onGetToken:" + newDevId);
		}
	}

	@Override
	public void onReceiveNotifyMessage(Context context, NotifyMessage message)
	{
		Log.d("AndroidPush", "Receive Message");
	    if (message.mTitle.equals("clock"))
	    {
			Intent intent = new Intent(context, AlarmActivity.class);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("params", message.mMsg);
			context.startActivity(intent);
	    }
	    else
	    {
			forceShowMsgOnFront = true;
			super.onReceiveNotifyMessage(context, message);
		}
	}
}
