/*
 * Robolectric tests of the push and alarm path. A push titled clock opens AlarmActivity with the
 * message as its params, and other pushes become notifications while the game is in front. The
 * alarm shows a dialog, plays a voice clip before music, and offers close or later. The params are
 * four underscore-joined numbers, such as 2_5_80_2. The first two pick the voice file, the third
 * sets the music volume (80 gives 8 here), and a last number of 2 makes the music loop.
 */
package com.lorvirio;

import static com.netease.DFW.Game.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.netease.DFW.DFW;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private DFW dfw;

    @Before
    public void start() throws Exception {
        dfw = launch();
        app = dfw.getApplication();
        // Every media source is reported as 1000 ms long with no preparation delay, so idling the
        // looper by 1000 ms finishes one playback.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void push(String title, String msg) {
        // Sends the push to this package's receiver with title and msg extras, then idles the main
        // looper so the receiver runs before the caller checks.
        app.sendBroadcast(new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("msg", msg));
        ShadowLooper.idleMainLooper();
    }

    private void inFront(boolean running) {
        // Lists this app as one foreground process, or lists none, which tells the receiver and
        // the alarm whether the game is running.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    private AlarmActivity alarm(String params) {
        // setup() takes the activity through create, start and resume, so its dialog and playback
        // have begun when it is returned.
        return Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("params", params)).setup().get();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MediaPlayer player(AlarmActivity alarm, String name) {
        // Reads the private player fields voice and music by reflection; music stays null until
        // the voice has finished.
        return ReflectionHelpers.getField(alarm, name);
    }

    @Test
    public void pushGivesADeviceIdOpensTheAlarmAndNotifiesInFront() {
        PushManager.init(dfw);
        PushManager.startService();
        ShadowLooper.idleMainLooper();
        // The token log line joins the package name and onGetToken with no separator between them.
        assertTrue(ShadowLog.getLogsForTag("AndroidPush").stream().anyMatch(l -> l.msg.startsWith("com.netease.DFWonGetToken:")));

        // Sent while no process is listed, the clock push opens the alarm with the message as its
        // params.
        push("clock", "1_1_60_2");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1_1_60_2", opened.getStringExtra("params"));

        inFront(true);
        push("活動開始", "今晚八點雙倍經驗");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("今晚八點雙倍經驗", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void alarmPlaysTheVoiceThreeTimesThenTheMusicAndRestoresTheVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is the level the alarm must restore when stopped; params of 80 raise it to 8
        // while the alarm shows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The voice is looked up as files/res/music/voice/<first number as two digits>/<second as
        // two digits>.mp3; an empty file is enough for the shadow player.
        File voice = new File(app.getFilesDir(), "res/music/voice/02/05.mp3");
        voice.getParentFile().mkdirs();
        new FileOutputStream(voice).close();

        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class,
                new Intent().putExtra("params", "2_5_80_2")).setup();
        AlarmActivity alarm = controller.get();
        assertTrue(app.getSharedPreferences("Cocos2dxPrefsFile", 0).getBoolean("clock_started", false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.velmerex.mrm.R.string.clock_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertTrue(player(alarm, "voice").isPlaying());
        // The voice plays three times at 1000 ms each with music still null. Only after the third
        // play does the music start, looping because the last number is 2.
        for (int played = 1; played <= 3; played++) {
            assertEquals(null, player(alarm, "music"));
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        assertTrue(player(alarm, "music").isPlaying());
        assertTrue(player(alarm, "music").isLooping());

        // Back does not finish the alarm; it is left through the dialog buttons or by stopping.
        alarm.onBackPressed();
        assertFalse(alarm.isFinishing());
        // Pausing and stopping the activity brings the volume back to its value from before the
        // alarm.
        controller.pause().stop();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicLoopsOnlyForType2() {
        // There is no voice file for 01/01, so the music starts directly; type 1 plays it without
        // looping.
        AlarmActivity alarm = alarm("1_1_50_1");
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(player(alarm, "music").isPlaying());
        assertFalse(player(alarm, "music").isLooping());
    }

    @Test
    public void missingVoiceGoesStraightToTheMusic() {
        // With no file at voice/03/07.mp3, the music starts at once.
        assertTrue(player(alarm("3_7_50_2"), "music").isPlaying());
    }

    @Test
    public void closeBringsTheGameBackOrStartsIt() {
        // With the game in front, close brings DFW forward with CLEAR_TOP and SINGLE_TOP and
        // finishes the alarm. With nothing running, close starts DFW with NEW_TASK alone.
        inFront(true);
        AlarmActivity alarm = alarm("1_1_50_1");
        press(AlertDialog.BUTTON_POSITIVE);
        Intent game = shadowOf(alarm).getNextStartedActivity();
        assertEquals(DFW.class.getName(), game.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, game.getFlags());
        assertTrue(alarm.isFinishing());

        inFront(false);
        AlarmActivity closed = alarm("1_1_50_1");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(closed).getNextStartedActivity().getFlags());
    }

    @Test
    public void laterBringsTheAlarmBackIn300Seconds() throws Exception {
        AlarmActivity alarm = alarm("1_1_50_2");
        // Later finishes the alarm and schedules it 300000 ms (five minutes) ahead; the 1000 ms
        // delta allows for time passing during the test.
        long now = System.currentTimeMillis();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(alarm.isFinishing());

        ShadowAlarmManager.ScheduledAlarm due = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(now + 300000, due.triggerAtTime, 1000);
        // Clearing earlier starts ensures that the next started activity comes from the scheduled
        // PendingIntent.
        shadowOf(app).clearNextStartedActivities();
        due.operation.send();
        ShadowLooper.idleMainLooper();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("1_1_50_2", back.getStringExtra("params"));
    }
}
