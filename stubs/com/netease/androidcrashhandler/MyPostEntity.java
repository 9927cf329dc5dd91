/*
 * Copies a base post's params and file when built; later changes to either stay separate.
 */
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the crash handler's post: parameters and one file, copied from a default post.
 */
public class MyPostEntity {
    final Map<String, String> params = new LinkedHashMap<String, String>();
    String fileContent = "";
    String fileName;
    String fileType;

    public MyPostEntity(MyPostEntity base) {
        if (base != null) {
            params.putAll(base.params);
            fileContent = base.fileContent;
            fileName = base.fileName;
            fileType = base.fileType;
        }
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setFile(String content, String name, String type) {
        fileContent = content;
        fileName = name;
        fileType = type;
    }
}
