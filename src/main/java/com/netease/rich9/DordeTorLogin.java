/*
 * Static entry points that forward game requests to the core SDK object held by DFW.s_rich9
 * (login, logout, purchase, customer service, server selection, login type). They also open a web
 * page, share a local image through the Facebook share dialog and build the expected OBB path.
 * Login starts the SDK login, then registers the login, purchase and server-list listeners. A
 * successful login cleans the token and hands guid, token, device id and channel to
 * SdkHelper.SdkLoginFinish. Every method needs DFW.s_rich9 to be set first.
 */
package com.netease.rich9;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.common.lib.EDevice;
import com.common.lib.SdkHelper;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.netease.DFW.DFW;
import com.dordetor.softstarsdk.dordetorCoreKit;

public class DordeTorLogin {
	public static void OpenUrl()
	{
		Uri uri      = Uri.parse("https://www.facebook.com/ExampleGamePage?fref=ts"); 
		Intent it    = new Intent(Intent.ACTION_VIEW, uri); 
		DFW.s_rich9.startActivity(it); 
	}

	public static void Logout() {
        DFW.s_rich9.msoftstarCoreKit.sdk_logout();
        Log.i("Rich9", "run run msoftstarCoreKit.Logout()");
    } 

    /**
     * Builds obbDir/main.versionCode.packageName.obb: version code 12 and package a.b give
     * main.12.a.b.obb. If the package lookup fails, both parts stay empty and the name becomes
     * main...obb.
     */
    @SuppressLint("NewApi")
 	public static String  GetObbPath() { 

 		String versioncode      = "";
 		String packagename      = "";

 		try {
 		    PackageInfo pi  = DFW.s_rich9.getPackageManager().getPackageInfo(DFW.s_rich9.getPackageName(), 
 		                                                                    PackageManager.GET_SIGNATURES);

 		    versioncode     = String.valueOf(pi.versionCode);

 		    packagename     = pi.packageName;

 		} catch (Exception e) {

 		}

 		String  storepath   = DFW.s_rich9.getObbDir().getPath();
 		        Log.i("Rich9", storepath);

 		String  obbpath     = storepath + "/" + "main"+ "." + versioncode + "." + packagename + ".obb";

 		return  obbpath;

 	} 

 	public static void OpenPay() {
 		DFW.s_rich9.msoftstarCoreKit.sdk_buy();
 	}

 	public static void OpenService() {
 		DFW.s_rich9.msoftstarCoreKit.sdk_service();
 	}

 	public static int GetLoginType() {
 		Log.i("Rich9", "get logintype :" + DFW.s_rich9.msoftstarCoreKit.sdk_getLoginType() );
 		return DFW.s_rich9.msoftstarCoreKit.sdk_getLoginType();
 	}

 	/**
 	 * picURL is a local file path; BitmapFactory decodes it, and the image is shared as a single
 	 * photo.
 	 */
 	@SuppressLint("NewApi")
	public static void ShareToFB(String picURL)
	{


		Log.i("Rich9", picURL);
		Bitmap image = BitmapFactory.decodeFile(picURL);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog.show(DFW.s_rich9, content);
        Log.i("Rich9", "share done done done done done doneup");
 	}

 	/**
 	 * Stores the server id on the SDK before doGameLog is called with the same id.
 	 */
 	public static void SetServerID(String serverid)
 	{

 		Log.i("Rich9", "SoftStartLogin SetServerID:" + serverid);
 		DFW.s_rich9.msoftstarCoreKit.setServerID(serverid);
 		DFW.s_rich9.msoftstarCoreKit.doGameLog(serverid);

 	}

	public static void Login() {
        Log.i("Rich9", "run msoftstarCoreKit.sdk_login()");
        // A failure to start login is only logged, and the listeners below are registered anyway.
        try{
            DFW.s_rich9.msoftstarCoreKit.sdk_login();
        } catch(Exception ex) {
            Log.i("Rich9:",ex.toString());
        }
        DFW.s_rich9.msoftstarCoreKit.setOnLoginEvent(new dordetorCoreKit.OnLoginEvent() {

            public void onSuccess(final String guid, final String token) {
                // Show the good result
                Log.i("Rich9", "guid" + guid);

                String temptoken        = token;
                       // Strips line breaks from the token before it is passed on.
                       temptoken        = temptoken.replaceAll("\n","");
                       temptoken        = temptoken.replaceAll("\t\n","");
                String tempchannelid   = "dordetor";
                // The same channel string fills two SdkLoginFinish arguments, next to the fixed
                // values 1.0, noname and an empty string.
                String tempdeviceid    = EDevice.getIMSI();

                Log.i("Rich9","login sususususususususu" + guid);
                SdkHelper.SdkLoginFinish(guid, temptoken, tempdeviceid, tempchannelid, tempchannelid, "1.0", "noname", "");
            }

            public void onError(String errorMessage) {
                // Show the false result
                Log.i("Rich9", "login false" + errorMessage);
            }
        }); 

        Log.i("Rich9", "run setOnLoginEvent done");
        // Declare the buy event listener
        DFW.s_rich9.msoftstarCoreKit.setOnBuyEvent(new dordetorCoreKit.OnBuyEvent() {

            public void onCompleted(String message) {
                Log.d("", "buy result:" + message);
            }
        });

        DFW.s_rich9.msoftstarCoreKit.setOnGetServerListEvent(new dordetorCoreKit.OnGetServerListEvent() {
            @Override
            public void onCompleted(String data) {
                Log.d("", "Server List:" + data);
            }
        });

    } 

}
