package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's helper: it learns the game's activity at start and gives
 * the engine's writable folder, which is the app's files folder.
 */
public class Cocos2dxHelper {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getCocos2dxWritablePath() {
        return sActivity == null ? "" : sActivity.getFilesDir().getAbsolutePath();
    }
}
