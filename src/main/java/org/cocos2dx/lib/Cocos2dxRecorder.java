/*
 * Records microphone audio into .amr files with Android's MediaRecorder while holding transient
 * audio focus. startRecorder calls createRecorder, which either prepares a recorder or releases it
 * and leaves mMediaRecorder null. startRecorder checks for that null, then starts only if focus is
 * granted. Focus loss, recorder errors and info events all end in doStopRecorder, and every method
 * and callback shares mMediaRecorder and isRecording.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class Cocos2dxRecorder {
    private static final String TAG = Cocos2dxRecorder.class.getSimpleName();

    private static final int AMR_TYPE_NB = 0;
    private static final int AMR_TYPE_WB = 1;
    private static final int AMR_TYPE_UNKNOWN = -1;

    /**
     * Bit rates in bits per second, indexed by bitRateMode: AMR_NB_REF for narrow-band and
     * AMR_WB_REF for wide-band.
     */
    private static int[] AMR_NB_REF = new int[]{4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
    private static int AMR_NB_REF_NUM = AMR_NB_REF.length;
    private static int[] AMR_WB_REF = new int[]{6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850};
    private static int AMR_WB_REF_NUM = AMR_WB_REF.length;

    /**
     * Falls back to the table's first entry when the index is past its end, and to the first
     * narrow-band rate for any unknown encodeType. For example, type 1 with mode 2 gives 12650,
     * type 1 with mode 9 gives 6600 because that table has nine entries, and type 5 gives 4750.
     */
    private static int getBitRate(int encodeType, int bitRateMode) {
        if (encodeType == AMR_TYPE_NB) {
            return bitRateMode < AMR_NB_REF_NUM ? AMR_NB_REF[bitRateMode] : AMR_NB_REF[0];
        } else if (encodeType == AMR_TYPE_WB) {
            return bitRateMode < AMR_WB_REF_NUM ? AMR_WB_REF[bitRateMode] : AMR_WB_REF[0];
        } else {
            return AMR_NB_REF[0];
        }
    }

    private Context mContext;
    private MediaRecorder mMediaRecorder;
    private boolean isRecording;
    private long recordStartTime;
    private AudioManager am;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    public Cocos2dxRecorder(Context pContext) {
        mContext = pContext;
        mMediaRecorder = null;
        isRecording = false;

        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // On permanent or transient focus loss, stops an active recording and gives up focus;
        // other focus changes are ignored.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                        || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // Stop recording
                    if (isRecording == true) {
                        if (mMediaRecorder != null) {
                            doStopRecorder();
                        }
                    }
                    am.abandonAudioFocus(afChangeListener);
                }
            }
        };
    }

    public void setContext(Context pContext) {
        mContext = pContext;
    }

    /**
     * On success mMediaRecorder is left prepared. On each failure the recorder is released and the
     * field set to null, which is how startRecorder detects failure.
     */
    public void createRecorder(String pFullPath, int encodeType, int bitRateMode) {
        isRecording = false;
        // A recorder kept from an earlier call is reset and reused with its listeners still
        // attached; only a new recorder gets listeners here.
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
        } else {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Log.e(TAG, "MediaRecorder onError: " + what);
                    if (isRecording == true) {
                        stopRecorder();
                    }
                }
            });
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.e(TAG, "MediaRecorder onInfo: " + what);
                    if (isRecording == true) {
                        stopRecorder();
                    }
                }
            });
        }

        String filetype = "";

        // The suffix check is case-sensitive, and a path shorter than four characters leaves
        // filetype empty, so it is rejected too.
        if (pFullPath.length() >= 4) {
            filetype = pFullPath.substring(pFullPath.length() - 4);
        }

        if (!filetype.equals(".amr")) {
            Log.e(TAG, "createRecorder: only support .amr file");
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }

        File checkExistingFile = new File(pFullPath);

        if (checkExistingFile.exists()) {
            try {
                checkExistingFile.delete();
            } catch (Exception e) {
                Log.e(TAG, "createRecorder: error in deleting existing file " + e.getMessage(), e);

                mMediaRecorder.release();
                mMediaRecorder = null;
                return;
            }
        }

        if (checkExistingFile.getParentFile() != null && !checkExistingFile.getParentFile().exists()) {
            checkExistingFile.getParentFile().mkdirs();
        }

        // MediaRecorder needs this order: audio source, then output format, encoder and bit rate,
        // then output file, then prepare.
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) {
            Log.e(TAG, "createRecorder: error in setAudioSource " + e.getMessage(), e);

            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }

        int outputFormat = MediaRecorder.OutputFormat.AMR_NB;
        int encodeFormat = MediaRecorder.AudioEncoder.AMR_NB;
        int bitRate = getBitRate(encodeType, bitRateMode);

        // Only AMR_TYPE_WB switches to wide-band; any other value, including unknown ones, keeps
        // the narrow-band format and encoder.
        if (encodeType == AMR_TYPE_WB) {
            outputFormat = MediaRecorder.OutputFormat.AMR_WB;
            encodeFormat = MediaRecorder.AudioEncoder.AMR_WB;
        }
        mMediaRecorder.setOutputFormat(outputFormat);
        mMediaRecorder.setAudioEncoder(encodeFormat);
        mMediaRecorder.setAudioEncodingBitRate(bitRate);

        Log.e(TAG, "createRecorder: set format = " + outputFormat + " : " + encodeFormat + " : " + bitRate);


        mMediaRecorder.setOutputFile(pFullPath);

        try {
            mMediaRecorder.prepare();
        } catch (Exception e) {
            Log.e(TAG, "createRecorder: error in preparing recorder " + e.getMessage(), e);
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }

        Log.i(TAG, "createRecorder: create new file for recorder " + pFullPath);
    }

    public void startRecorder(String pFullPath, int encodeType, int bitRateMode) {
        createRecorder(pFullPath, encodeType, bitRateMode);

        if (mMediaRecorder == null) {
            Log.e(TAG, "startRecorder: cannot create media recorder");
            return;
        }

        try {
            // Focus is requested only after preparing. If it is denied, the prepared recorder is
            // kept but not started, and isRecording stays false.
            int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                recordStartTime = System.currentTimeMillis();
                mMediaRecorder.start();
                isRecording = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "startRecorder: error in start recorder " + e.getMessage(), e);
        }
    }

    /**
     * Returns milliseconds since recordStartTime, or 0 when there is no recorder; a start at 1000
     * and a stop at 4500 returns 3500.
     */
    public long stopRecorder() {
        long duration = 0;
        if (mMediaRecorder != null) {
            doStopRecorder();
            am.abandonAudioFocus(afChangeListener);
            duration = System.currentTimeMillis() - recordStartTime;
        }
        return duration;
    }

    public void doStopRecorder() {
        if (mMediaRecorder != null) {
            // The error listener is detached first so an error raised while stopping cannot call
            // stopRecorder again on the same recorder.
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "createRecorder: error in stop recorder " + e.getMessage(), e);
            }

            // Stop and release failures are only logged; the field is cleared and isRecording
            // reset either way.
            try {
                mMediaRecorder.release();
            } catch (Exception e) {
                Log.e(TAG, "createRecorder: error in stop recorder and release recorder " + e.getMessage(), e);
            }
            mMediaRecorder = null;
            isRecording = false;
        }
    }

    /**
     * Releases without calling stop and without measuring duration, unlike stopRecorder.
     */
    public void end() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            isRecording = false;
            am.abandonAudioFocus(afChangeListener);
        }
    }

    public void onEnterBackground() {
        stopRecorder();
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Returns the peak amplitude the recorder reports since the previous call, or 0 when not
     * recording.
     */
    public int getPowerForRecord() {
        if (isRecording()) {
            return mMediaRecorder.getMaxAmplitude();
        }
        return 0;
    }
}
