/*
 * Drives the Cocos2d-x voice recorder against Robolectric's MediaRecorder shadow. recording starts
 * a recording with an encode type and mode, asserts it is running, and reaches the private
 * mMediaRecorder by reflection to read the format, encoder, bit rate and output path it was given.
 * The tests cover the bit-rate table for each type and mode, the duration returned by
 * stopRecorder, release on audio focus loss or end, and refusal of paths not ending in lowercase
 * .amr.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxRecorderTest {
    private Context context;
    private Cocos2dxRecorder recorder;
    private String path;

    @Before
    public void create() {
        context = RuntimeEnvironment.getApplication();
        recorder = new Cocos2dxRecorder(context);
        path = new File(context.getFilesDir(), "voice/msg.amr").getPath();
    }

    private ShadowMediaRecorder recording(int encodeType, int mode) {
        recorder.startRecorder(path, encodeType, mode);
        assertTrue(recorder.isRecording());
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mMediaRecorder"));
    }

    @Test
    public void recordsAmrAtTheBitRateOfTheModeAndGivesItsDuration() throws Exception {
        // Type 0 is AMR narrowband, and mode 7 selects 12200 bps.
        ShadowMediaRecorder nb = recording(0, 7);
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, nb.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, nb.getAudioEncoder());
        assertEquals(12200, nb.getAudioEncodingBitRate());
        assertEquals(path, nb.getOutputPath());
        assertEquals(0, recorder.getPowerForRecord());
        Thread.sleep(30);
        // stopRecorder returns the elapsed time in milliseconds, so after a 30 ms sleep it is at
        // least 30; a second stop with nothing recording returns 0.
        assertTrue(recorder.stopRecorder() >= 30);
        assertFalse(recorder.isRecording());
        assertEquals(0, recorder.stopRecorder());
    }

    @Test
    public void bitRateFollowsTheTypeAndFallsBackPastTheTable() {
        assertEquals(10200, recording(0, 6).getAudioEncodingBitRate());
        // Mode 8 is past the narrowband table and falls back to 4750, as does the unknown type 5.
        // Wideband mode 8 gives 23850, and mode 9 falls back to 6600.
        assertEquals(4750, recording(0, 8).getAudioEncodingBitRate());
        ShadowMediaRecorder wb = recording(1, 8);
        assertEquals(MediaRecorder.OutputFormat.AMR_WB, wb.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_WB, wb.getAudioEncoder());
        assertEquals(23850, wb.getAudioEncodingBitRate());
        assertEquals(6600, recording(1, 9).getAudioEncodingBitRate());
        assertEquals(4750, recording(5, 1).getAudioEncodingBitRate());
    }

    @Test
    public void focusLossStopsAndEndReleases() {
        recording(0, 0);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A transient focus loss, sent through the listener the recorder registered, stops
        // recording and drops the recorder reference.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(recorder.isRecording());
        assertNull(ReflectionHelpers.getField(recorder, "mMediaRecorder"));

        recording(0, 0);
        recorder.end();
        assertFalse(recorder.isRecording());
        assertNull(ReflectionHelpers.getField(recorder, "mMediaRecorder"));
    }

    @Test
    public void onlyAmrFilesAreRecorded() {
        // The uppercase ".AMR" extension is rejected, so the extension match is case-sensitive.
        recorder.startRecorder(new File(context.getFilesDir(), "voice/msg.AMR").getPath(), 0, 0);
        assertFalse(recorder.isRecording());
        assertNull(ReflectionHelpers.getField(recorder, "mMediaRecorder"));
    }
}
