/*
 * Native entry points reporting SDK setup with its login type, a relogin request, login completion
 * with account details, and logout.
 */
package com.common.lib;

public class SdkHelper {
    public static native void SdkFinishInit(int loginType);
	public static native void SdkNeedRelogin();
	public static native void SdkLoginFinish(String account, String session, String platformUid, String username, String token, String accountId, String language, String payType);
	public static native void SdkLogoutFinish();
}
