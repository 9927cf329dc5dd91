package com.netease.unisdk.dctool;

/**
 * Told of each new upload id that the network-diagnosis tool reports, on the UI thread.
 */
public interface unisdkdctoolListener {
	void onUploadID(String uploadID);
}
