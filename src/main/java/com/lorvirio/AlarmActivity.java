/*
 * Runs a full-screen alarm that wakes the device over the lock screen and asks the user, in a
 * dialog that cannot be cancelled, to either open the app or snooze. Every setting comes from the
 * "params" intent extra, an underscore-separated string. onStart raises the media stream volume
 * and plays a voice clip three times, then background music. onStop releases both players and puts
 * the saved volume back. The voice and music files are read from the app's files/res folder when
 * present, otherwise from the bundled assets.
 */
package com.lorvirio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;
import com.velmerex.mrm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class AlarmActivity extends Activity {
	/**
	 * Underscore-separated fields: [0] and [1] pick the voice clip, [2] is the volume in percent,
	 * and [3] equal to 2 makes the music loop.
	 */
	private String params;
	/**
	 * The media-stream volume saved in onStart, so that onStop can restore it.
	 */
	private int musicVolume;
	private MediaPlayer music = null;
	private MediaPlayer voice = null;
	/**
	 * Counts finished voice plays. It survives stop and start, so a restarted activity whose voice
	 * has already played three times goes straight to music.
	 */
	private int voiceCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AlarmActivity", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		LayoutParams winParams = win.getAttributes();
		// Lets the alarm show above the keyguard, dismiss it and switch the screen on.
		winParams.flags |= (LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| LayoutParams.FLAG_TURN_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		params = this.getIntent().getStringExtra("params");

		// Sets clock_started in the Cocos2d-x preference file, where the game side can read it.
		// commit writes it before the dialog is shown.
		SharedPreferences settings = getSharedPreferences(
				"Cocos2dxPrefsFile", MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("clock_started", true);
		editor.commit();
		
		final Activity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("闹钟")
				.setMessage(R.string.clock_msg)
				.setPositiveButton(R.string.clock_close, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								//重启app
								String packageName = activity.getPackageName();
								Class<?> launcherClass = null;
								try {
									// If this class does not exist, the button only closes the
									// alarm.
									launcherClass = Class.forName(packageName+".DFW");
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								if (launcherClass != null){
									Intent i = new Intent(activity, launcherClass);
									//如果强行关闭程序，app会重新启动
		                            if (!appIsRunning(activity, packageName)) {  
		                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                            } else { //app已经运行,将其放至前台
		                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                            }
		                            activity.startActivity(i);	
								}
								AlarmActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.clock_later, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The push service is started first so that the snooze alarm below
								// can be registered. The fixed id "ClockLater" means each snooze
								// reuses the same alarm entry, which carries the same params.
								PushManager.init(AlarmActivity.this);
								PushManager.startService();
								String id = "ClockLater";
								NativePushManager.newAlarm(id, "clock", params, "clock");
								NativePushManager.setOnceLater(id, 300);
								NativePushManager.startAlarm(id);
								AlarmActivity.this.finish();
							};
						}).setCancelable(false).create().show();
	}
	
	/**
	 * Returns true when any running process name begins with the package name, which also matches
	 * extra processes named "package:suffix". It returns false when the list is null or empty.
	 */
	private boolean appIsRunning(Context ctx, String strPackageName) {  
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningAppProcessInfo> lstAppInfo = am.getRunningAppProcesses();  
        if ((lstAppInfo != null) && (!lstAppInfo.isEmpty())) {  
            for (Iterator<RunningAppProcessInfo> iterator = lstAppInfo.iterator(); iterator.hasNext();) {  
                RunningAppProcessInfo runningAppProcessInfo = iterator.next();  
                if (runningAppProcessInfo.processName.startsWith(strPackageName)) {  
                    return true;  
                }  
            }  
        }  
  
        return false;  
    }  
	
	@Override
	protected void onStart()
	{
		Log.d("AlarmActivity", "onStart");
		super.onStart();
		// With params "3_7_80_2", volume is 0.8, so v is 8. That is an absolute stream index, not
		// scaled to the device's maximum.
		float volume = Float.parseFloat(params.split("_")[2]) / 100.0f;
		int v = (int)(10 * volume);
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The current volume is read before it is overwritten, so onStop can restore it.
		musicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0); 
		if(voiceCount < 3)
			playVoice();
		else 
			playMusic();
	}
	  
	private void playVoice() {
		String[] args = params.split("_");
		float volume = Float.parseFloat(args[2]) / 100.0f;
		voice = new MediaPlayer();
		voice.setLooping(false);
		voice.setVolume(volume, volume);
		voice.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarts the same prepared player until three plays have finished, then hands
				// over to the music.
				voiceCount++;
				if(voiceCount < 3)
					mp.start();
				else {
					playMusic();
				}
			}
		});

		// For args 3 and 7 this gives "music/voice/03/07.mp3". Non-numeric fields throw
		// NumberFormatException, which is not caught here.
		String path = String.format("music/voice/%02d/%02d.mp3",
				Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		String dir = getFilesDir().getAbsolutePath() + "/res/";
		File file = new File(dir + path);

		Log.d("AlarmActivity", "path = " + dir + path);

		AssetFileDescriptor fd;
		try {
			// A copy under files/res takes precedence over the packaged asset of the same relative
			// path.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				voice.setDataSource(fis.getFD());
				fis.close();
			} else {
				fd = getAssets().openFd(path);
				voice.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			voice.prepare();
			voice.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Without the voice, the music still sounds the alarm.
			playMusic();
		}
	}

	private void playMusic() {
		String[] args = params.split("_");
		float volume = Float.parseFloat(args[2]) / 100.0f;
		int lastType = Integer.parseInt(args[3]);
		music = new MediaPlayer();
		// Only a fourth field of 2 makes the music repeat; any other value plays it once.
		music.setLooping(lastType == 2 ? true : false);
		music.setVolume(volume, volume);

		String path = "music/game/L001.mp3";
		String dir = getFilesDir().getAbsolutePath() + "/res/";
		File file = new File(dir + path);

		Log.d("AlarmActivity", "path = " + dir + path);

		AssetFileDescriptor fd;
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				music.setDataSource(fis.getFD());
				fis.close();
			} else {
				fd = getAssets().openFd(path);
				music.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			music.prepare();
			music.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty so that Back cannot dismiss the alarm; the user must press one of the dialog
	 * buttons.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("AlarmActivity", "onStop");
		// Stops and releases both players whenever the activity leaves the screen, so sound ends
		// once the dialog closes. Nulling them prevents a second release.
		if (voice != null) {
			if (voice.isPlaying())
				voice.stop();
			voice.release();
			voice = null;
		}
		if (music != null) {
			if (music.isPlaying())
				music.stop();
			music.release();
			music = null;
		}
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Puts back the volume saved in the most recent onStart.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
	}
}
