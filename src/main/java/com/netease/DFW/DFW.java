package com.netease.DFW;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.lib.EDevice;
import com.dordetor.softstarsdk.dordetorCoreKit;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's launcher activity: it hands itself to the engine helper and to EDevice, and creates
 * the platform SDK for this game (GameID_PayTag).
 */
public class DFW extends Activity {
	public static DFW s_rich9;
	public dordetorCoreKit msoftstarCoreKit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_rich9 = this;
		Cocos2dxHelper.init(this);
		EDevice.setContext(this);
		msoftstarCoreKit = new dordetorCoreKit(this, "NAC_G");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EDevice.onActivityResult(requestCode, resultCode, data);
	}
}
