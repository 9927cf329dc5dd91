package com.netease.push.utils;

/**
 * Stand-in for a NetEase push message: its title and text.
 */
public class NotifyMessage {
    public String mTitle;
    public String mMsg;

    public NotifyMessage(String title, String msg) {
        mTitle = title;
        mMsg = msg;
    }
}
