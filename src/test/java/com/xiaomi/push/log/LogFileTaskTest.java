/*
 * Exercises the log uploader's task queue on push log files written under files/MiPushLog with
 * chosen modification times. Each queued LogFileTask takes a size limit, a date range, a title and
 * a comment. Success is judged by an upload line in the "LogUploader" log that contains the title.
 * The tests check that a range with no files and an archive over its limit produce no upload, that
 * the zip cache under external files is left empty, and that unmounted storage stops a request
 * while a later request on mounted storage goes through.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogFileTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void log(String name, long modified) throws Exception {
        File file = new File(context.getFilesDir(), "MiPushLog/" + name);
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("push log " + name);
        }
        // The time is set after the writer closes, because writing the file would otherwise leave
        // its modified time at now.
        file.setLastModified(modified);
    }

    private static boolean uploaded(String title) throws Exception {
        return uploaded(title, 200);
    }

    private static boolean uploaded(String title, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            ShadowLooper.idleMainLooper();
            // Uploading is asynchronous, so the log is polled up to tries times with 20 ms sleeps,
            // about 4 s at 200 tries.
            if (ShadowLog.getLogsForTag("LogUploader").stream().anyMatch(l -> l.msg.contains("title=" + title))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void logsOfTheRangeAreZippedAndUploadedAfterAnEmptyRange() throws Exception {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        log("old.txt", now - 10 * day);
        log("new.txt", now - day);
        LogUploader uploader = new LogUploader(context);
        uploader.taskQueue.add(new LogFileTask(uploader, 1 << 20, new Date(now - 30 * day), new Date(now - 20 * day), "none", "", true));
        // A 1-byte limit is smaller than any zip, so this task's archive exceeds its limit and no
        // upload appears for it.
        uploader.taskQueue.add(new LogFileTask(uploader, 1, new Date(now - 2 * day), new Date(now), "too big", "", true));
        uploader.taskQueue.add(new LogFileTask(uploader, 1 << 20, new Date(now - 2 * day), new Date(now), "recent", "crash", true));
        uploader.processQueue(0L);

        assertTrue(uploaded("recent"));
        assertTrue(ShadowLog.getLogsForTag("LogUploader").stream().noneMatch(l -> l.msg.contains("title=none") || l.msg.contains("title=too big")));
        File cache = new File(context.getExternalFilesDir(null), ".logcache");
        assertTrue(cache.isDirectory());
        assertArrayEquals(new String[0], cache.list());
    }

    @Test
    public void pushSdkRequestQueuesTheLogTaskWhichZipsNothingWithoutStorage() throws Exception {
        log("today.txt", System.currentTimeMillis());
        LogUploader uploader = new LogUploader(context);
        uploader.uploadLogs("today", "", new Date(0), new Date(), 1 << 20, true);
        assertTrue(uploaded("today"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        uploader.uploadLogs("unmounted", "", new Date(0), new Date(), 1 << 20, true);
        // Only 15 tries, about 0.3 s, are used to confirm that nothing was uploaded, without
        // waiting the full four seconds.
        assertFalse(uploaded("unmounted", 15));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        uploader.uploadLogs("mounted again", "", new Date(0), new Date(), 1 << 20, true);
        assertTrue(uploaded("mounted again"));
    }
}
