package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

/**
 * Stand-in for the Xiaomi push SDK's file helper.
 */
public class FileUtils {
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
