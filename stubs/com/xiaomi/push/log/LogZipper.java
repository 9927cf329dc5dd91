package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the Xiaomi push SDK's log zipper: it zips the push log files (files/MiPushLog)
 * last modified between two dates into a folder, stopping before the zip would pass its max size.
 * It gives null when no log falls in the range.
 */
class LogZipper {
    private int maxSize = Integer.MAX_VALUE;

    void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    File zip(Context context, Date startDate, Date endDate, File folder) {
        File[] logs = new File(context.getFilesDir(), "MiPushLog").listFiles();
        if (logs == null) {
            return null;
        }
        File zip = new File(folder, startDate.getTime() + "-" + endDate.getTime() + ".zip");
        int entries = 0;
        long size = 0;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs) {
                long modified = log.lastModified();
                if (!log.isFile() || modified < startDate.getTime() || modified > endDate.getTime()) {
                    continue;
                }
                if (size + log.length() > maxSize) {
                    break;
                }
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
                size += log.length();
                entries++;
            }
        } catch (IOException e) {
            entries = 0;
        }
        if (entries == 0) {
            zip.delete();
            return null;
        }
        return zip;
    }
}
