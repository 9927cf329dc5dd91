/*
 * Java side of a native library that is loaded when the class initializes: the native setters fill
 * a configuration and ntStart starts it. The Java methods supply the network type and relay upload
 * ids back to a listener. ntInitConfigOfdctool must run first with an Activity context, because
 * ntGetNetworktype and finishUploadID use the stored context and finishUploadID casts it to
 * Activity. An upload id reaches the listener only when it differs from the previous one, and the
 * listener is always called on the UI thread.
 */
package com.netease.unisdk.dctool;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class unisdkdctool {
	static {
		System.loadLibrary("unisdkdctool");
	}

	private static unisdkdctoolListener dctoolListener = null;
	private static Context unisdkdctoolCtx = null;
	private static String uploadID = null;

	/**
	 * Clears the remembered upload id, so the first result after a re-initialisation is delivered
	 * even if it repeats the old one.
	 */
	public static void ntInitConfigOfdctool(Context ctx,
			unisdkdctoolListener listener) {
		unisdkdctoolCtx = ctx;
		dctoolListener = listener;
		uploadID = null;
	}

	public static native void ntResetDocument();

	public static native void ntSetOs(String os);

	public static native void ntSetOsVersion(String osVersion);

	public static native void ntSetProduct(String product);

	public static native void ntSetScene(int scene);

	public static native void ntSetRegion(int region);

	public static native void ntSetRegionURL(String regionURL);

	public static native void ntSetSaURL(String saURL);

	public static native void ntSetLogOpen(boolean logOpen);

	public static native void ntSetPatchURL(String patchURL);

	public static native void ntSetPatchListURL(String patchListURL);

	public static native void ntSetServerListURL(String serverListURL);

	public static native void ntSetServerName(String serverName);

	public static native void ntSetMobileType(String mobileType);

	public static native void ntSetStartType(String startType);

	public static native void ntSetNetworkType(String networkType);

	public static native void ntSetUserName(String userName);

	public static native void ntSetGroupId(String groupID);

	public static native void ntSetServerIP(String serverIP);

	public static native void ntSetServerPort(int serverPort);

	public static native void ntSetChannelName(String channelName);

	public static native void ntSetUploadURL(String uploadURL);

	public static native void ntSetChannelSDKInitial(boolean sdkInitial);

	public static native void ntSetChannelSDKSignIn(boolean sdkSignIn);

	public static native void ntSetChannelSDKPayment(boolean sdkPayment);

	public static native void ntStart();

	/**
	 * Maps the active connection to wifi, 2G, 3G or 4G. An unlisted mobile subtype returns its own
	 * subtype name, except TD-SCDMA, WCDMA and CDMA2000, which count as 3G. No active or connected
	 * network, or a type other than WIFI or MOBILE, gives unknown.
	 */
	public static String ntGetNetworktype() {
		String network = "unknown";
		ConnectivityManager connMgr = (ConnectivityManager) unisdkdctoolCtx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.isConnected()) {
				String type = networkInfo.getTypeName();
				if (type.equalsIgnoreCase("WIFI")) {
					network = "wifi";
				} else
				if (type.equalsIgnoreCase("MOBILE")) {
					int ntcode = networkInfo.getSubtype();
					String subtypeName = networkInfo.getSubtypeName();
					switch (ntcode) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
								// "1x"
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
								network = "2G";
								break;
					// "3G" and above
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
								// "EvDo_b"
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
								// "eHRPD"
					case TelephonyManager.NETWORK_TYPE_EHRPD:
								// "HSPAP"
					case TelephonyManager.NETWORK_TYPE_HSPAP:
								network = "3G";
								break;
					// "4G"
					case TelephonyManager.NETWORK_TYPE_LTE:
						network = "4G";
						break;
					default:
						if (subtypeName.equalsIgnoreCase("TD-SCDMA")
								|| subtypeName.equalsIgnoreCase("WCDMA")
								|| subtypeName.equalsIgnoreCase("CDMA2000")) {
							network = "3G";
						} else {
							network = subtypeName;
						}
						break;
					}
				}
			}
		}

		Log.i("unisdk", "Getting NETWORK_TYPE in java : " + network);
		return network;
	}

	/**
	 * Only a result that differs from the stored one is forwarded, so the same id arriving twice
	 * in a row is dropped the second time. uploadID is updated before forwarding, and exceptions
	 * are printed rather than passed to the caller.
	 */
	public static void OnToolCallback(String result) {
		try {
			Log.i("unisdk", "OnToolCallback : " + result);
			Log.i("unisdk", "OnToolCallback, current thread="
					+ Thread.currentThread().getId());
			if (uploadID == null || (!uploadID.equals(result))) {
				uploadID = result;
				finishUploadID(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the listener or the context is missing. uploadID has already been stored
	 * by then, so a repeat of that id will not be delivered later.
	 */
	private static void finishUploadID(final String result) {
		if (dctoolListener != null && unisdkdctoolCtx != null) {
			// A context that is not an Activity throws ClassCastException here, which the catch in
			// OnToolCallback prints.
			Activity act = (Activity) unisdkdctoolCtx;
			act.runOnUiThread(new Runnable() {
				public void run() {
					Log.i("unisdk",
							"onUploadID, current thread="
									+ Thread.currentThread().getId());
					dctoolListener.onUploadID(result);
				}
			});
		}
	}
}
