package com.netease.androidcrashhandler;

/**
 * Stand-in for NetEase's crash handler: it hands out the network utility that posts script
 * errors.
 */
public class AndroidCrashHandler {
    private static final AndroidCrashHandler INSTANCE = new AndroidCrashHandler();
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();

    public static AndroidCrashHandler getInstance() {
        return INSTANCE;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }
}
