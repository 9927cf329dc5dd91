/*
 * Each processQueue call takes at most one task off the queue on the main thread, runs its process
 * on a single worker thread, then runs its postProcess back on the main thread; an UploadTask's
 * postProcess calls processQueue again to take the next task.
 */
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Xiaomi push SDK's log uploader: the upload server is not here. It runs a queue
 * of tasks, each processed off the main thread and then post-processed on it; an upload task logs
 * the upload and removes its zip.
 */
public class LogUploader {
    private static final String TAG = "LogUploader";
    final Context context;
    final ConcurrentLinkedQueue<LogTask> taskQueue = new ConcurrentLinkedQueue<LogTask>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LogUploader(Context context) {
        this.context = context;
    }

    abstract class LogTask {
        public abstract void process();

        public void postProcess() {
        }
    }

    class UploadTask extends LogTask {
        private final String title;
        private final String content;
        private final File file;
        private final boolean upload;

        UploadTask(String title, String content, File file, boolean upload) {
            this.title = title;
            this.content = content;
            this.file = file;
            this.upload = upload;
        }

        @Override
        public void process() {
            if (upload) {
                Log.i(TAG, "upload " + file.getName() + " (" + file.length() + " bytes) title=" + title + " content=" + content);
            }
            file.delete();
        }

        @Override
        public void postProcess() {
            processQueue(0L);
        }
    }

    /** The push SDK's request to upload its logs of a date range. */
    public void uploadLogs(String title, String content, Date startDate, Date endDate, int maxSize, boolean upload) {
        taskQueue.add(new LogFileTask(this, maxSize, startDate, endDate, title, content, upload));
        processQueue(0L);
    }

    void processQueue(long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final LogTask task = taskQueue.poll();
                if (task == null) {
                    return;
                }
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.process();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                task.postProcess();
                            }
                        });
                    }
                });
            }
        }, delay);
    }
}
