package com.netease.androidcrashhandler;

import android.util.Log;

/**
 * Stand-in for the crash handler's uploader: the crash server is not here, so a post is logged
 * with its parameters, its file name, type and size.
 */
public class MyNetworkUtils {
    private final MyPostEntity defaultPostEntity = new MyPostEntity(null);

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void postScriptError(MyPostEntity entity) {
        Log.i("AndroidCrashHandler", "postScriptError params=" + entity.params + " file=" + entity.fileName
                + " type=" + entity.fileType + " size=" + entity.fileContent.getBytes().length);
    }
}
