/*
 * Hands a chosen image path to the Lua global function onImageChooseCallback when run, typically
 * on the thread where Lua calls are made.
 */
package com.common.lib;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

class CameraRunnable implements Runnable {
	private String path;
	
	public CameraRunnable(String path){
		this.path = path;
	}

	@Override
	public void run() {
		Log.i("CameraRich9", "onImageChooseCallback");
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onImageChooseCallback", path);
	}
}
