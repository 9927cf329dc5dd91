/*
 * Builds a compressed log archive and queues it for upload on its owning LogUploader. process asks
 * LogZipper for an archive of the logs between startDate and endDate, capped by maxSize. The
 * archive goes in a .logcache folder under the app's external files directory and is kept in
 * logFile. postProcess reads that field and queues an UploadTask only when the archive exists.
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.FileUtils;

import java.io.File;
import java.util.Date;

class LogFileTask extends LogUploader.LogTask {
    /**
     * Stays null when external storage is unavailable, the folder is not a directory, or a
     * NullPointerException stops zipping.
     */
    File logFile;
    final LogUploader owner;
    final int maxSize;
    final Date endDate;
    final String content;
    final Date startDate;
    final String title;
    final boolean upload;

    LogFileTask(LogUploader logUploader, int maxSize, Date startDate, Date endDate, String title, String content, boolean upload) {
        logUploader.super();
        this.owner = logUploader;
        this.maxSize = maxSize;
        this.startDate = startDate;
        this.endDate = endDate;
        this.title = title;
        this.content = content;
        this.upload = upload;
    }

    @Override
    public void process() {
        if (FileUtils.isExternalStorageAvailable()) {
            try {
                File file = new File(this.owner.context.getExternalFilesDir(null) + "/.logcache");
                file.mkdirs();
                if (file.isDirectory()) {
                    LogZipper zipper = new LogZipper();
                    zipper.setMaxSize(this.maxSize);
                    this.logFile = zipper.zip(this.owner.context, this.startDate, this.endDate, file);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void postProcess() {
        if (this.logFile != null && this.logFile.exists()) {
            this.owner.taskQueue.add(this.owner.new UploadTask(this.title, this.content, this.logFile, this.upload));
        }
        // Runs even when nothing was queued, so the owner's queue keeps moving.
        this.owner.processQueue(0L);
    }
}
