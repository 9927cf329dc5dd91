/*
 * Bridges a game engine to Android with static methods for device details, network state, photo
 * capture and cropping, and login, pay and share calls. Methods that reach system services,
 * intents or app directories use s_Activity, so setContext has to run before them. getDeviceInfo
 * merges CPU data read once from system files, the GPU string from setGPUInfo, and display,
 * telephony, Wi-Fi and network data into JSON members. For photos, openCamera or openGallery store
 * crop settings and a target location in static fields and start an activity. onActivityResult
 * then chains the result into startPhotoZoom and finally posts a CameraRunnable with the saved
 * file path.
 */
package com.common.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.rich9.DordeTorLogin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.cocos2dx.lib.Cocos2dxHelper;

public class EDevice {
    // Camera
    public static final String IMAGE_DIRECTORY_NAME = "pics";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult: PHOTOGRAPH
     * for the camera, PHOTOZOOM for the gallery pick and PHOTORESULT for the crop.
     * onActivityResult tells results apart only by these codes, so they have to differ from any
     * other request code the host activity uses.
     */
    public static final int PHOTOGRAPH = 1920301;
    public static final int PHOTOZOOM = 1920302;
    public static final int PHOTORESULT = 1920303;
    /**
     * Base directory choices for getPicPath; any other value leaves the path empty, and the photo
     * flow then stops.
     */
    public static final int SAVE_INTERNAL = 0;
    public static final int SAVE_PUBLIC_PICTURE = 1;
    public static final int SAVE_PRIVATE_FILES = 2;
    public static final int SAVE_PRIVATE_CACHE = 3;
    /**
     * Set by openGallery or openCamera and read later by startPhotoZoom to build the crop output
     * path, so they carry the choice across the activity round trips.
     */
    public static int s_saveDir;
    public static String s_picName;
    public static Activity s_Activity;
    /**
     * Holds the camera capture file in the cache first, then is replaced by startPhotoZoom with
     * the crop target; onActivityResult logs and reports whichever path it holds at that moment.
     */
    public static String s_tmpPath;
    
    /**
     * Crop ratio and output size sent with the crop intent; they stay at 1:1 and 128x128 until
     * openGallery or openCamera overwrite them.
     */
    public static int aspectX = 1;
    public static int aspectY = 1;
    public static int outputX = 128;
    public static int outputY = 128;
    
    /**
     * Return values of getNetworkType; 0 means no active network or a type that none of the checks
     * match.
     */
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_2G = 0x02;
    public static final int NETTYPE_3G = 0x03;
    public static final int NETTYPE_4G = 0x04;
    /**
     * An empty mCpuName tells getCPUInfo that the CPU data has not been read yet. mGPUName starts
     * as null, so until setGPUInfo runs getDeviceInfo writes the text "null" for it.
     */
    private static String mCpuName = "";
    private static String mCoreCount = "";
    private static String mCpuMHZ = "";
    private static String mGPUName;
    private static String mUrl = "";
    public static String mPhonePath = "";
    
    /**
     * getDeviceInfo puts this value both inside device_model and in gpu_name.
     */
    public static void setGPUInfo(String gpuInfo)
    {
    	mGPUName = gpuInfo;
    }
    
    /**
     * Runs cat as a child process on three system files in turn and fills mCpuMHZ, mCoreCount and
     * mCpuName. All three reads happen only while mCpuName is empty; a found Hardware line caches
     * the result, while a cpuinfo without one makes every call read the files again. An
     * IOException in one read is printed and the next read still runs.
     */
    private static void getCPUInfo()
    {
    	//frequent
    	if("".equals(mCpuName)) {
	    	String catPath = "/system/bin/cat";
	        String filePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	        
	        try {
	            ProcessBuilder processBuilder = new ProcessBuilder(
	                            new String[] { catPath, filePath });
	            Process process = processBuilder.start();
	            InputStream in = process.getInputStream();
	            BufferedReader br = new BufferedReader(
	                            new InputStreamReader(in));
	
	            // The max frequency file is in kHz, so integer division by 1000 gives MHz:
	            // "1800000" becomes 1800, and "1799999" becomes 1799.
	            String value = br.readLine();
	            if (value != null) {
	            		int mhz = Integer.parseInt(value) / 1000;
	            		mCpuMHZ = mhz + "";
	            }
	            br.close();
	            process.destroy();
	        } catch (IOException ex) {
	                ex.printStackTrace();
	        }
	        
	        //cpu cores
	        catPath = "/system/bin/cat";
	        filePath = "/sys/devices/system/cpu/kernel_max";
	        
	        try {
	            ProcessBuilder processBuilder = new ProcessBuilder(
	                            new String[] { catPath, filePath });
	            Process process = processBuilder.start();
	            InputStream in = process.getInputStream();
	            BufferedReader br = new BufferedReader(
	                            new InputStreamReader(in));
	
	            // kernel_max holds the highest CPU index, which starts at zero, so adding one
	            // gives the count: "7" becomes 8.
	            String value = br.readLine();
	            if (value != null) {
	            		int cores = Integer.parseInt(value) + 1;
	            		mCoreCount = cores + "";
	            }
	            br.close();
	            process.destroy();
	        } catch (IOException ex) {
	                ex.printStackTrace();
	        }
	        
	        // read Info
	       catPath = "/system/bin/cat";
	       filePath = "/proc/cpuinfo";
	       
	       try {
		       ProcessBuilder processBuilder = new ProcessBuilder(new String[] {
		                       catPath, filePath });
		       Process process = processBuilder.start();
		       InputStream in = process.getInputStream();
		       BufferedReader br = new BufferedReader(new InputStreamReader(in));		               
		       String strLine = null;
		       //CPU Info
		       while(true) {
		    	   	strLine = br.readLine();
		    	   	if(strLine != null) {
			    	   	// Splits at the first colon followed by whitespace, with a limit of 2 so
			    	   	// the value keeps any later colons: "Hardware\t: Abc: v2" gives the key
			    	   	// "Hardware\t" and the value "Abc: v2".
			    	   	String [] line = strLine.split(":\\s+", 2);
			            if(line[0] == null)
			            {
			            }
			            else
			            {
			            	// The first line whose key starts with Hardware ends the search; the
			            	// null check below ends it at the end of the stream.
			            	if (line[0].startsWith("Hardware"))
		               {
		    	   				mCpuName = line[1];
		    	   				break;
		               }
			            }
	            }
		    	if(strLine == null)
		    			break;
          }
          br.close();
          process.destroy();
       
       } catch (IOException ex) {
            ex.printStackTrace();
       }
    }
    }
    
    /**
     * Returns JSON members without surrounding braces, so the caller wraps them. With no
     * s_Activity the text ends after gpu_name with a trailing ", "; with one it ends with the udid
     * member and no comma.
     */
    public static String getDeviceInfo()
    {
    		getCPUInfo();
    		
    		String jsonPhone = "";
        // Joins six fields with '#', e.g. "Maker#Model#Hw#8#1800#GpuName"; empty CPU fields leave
        // adjacent '#' signs.
        String deviceModel = Build.MANUFACTURER + '#' + Build.MODEL + '#' + mCpuName + '#' + mCoreCount + '#' + mCpuMHZ + '#' + mGPUName;
        jsonPhone += "\"device_model\": \"" + deviceModel + "\", ";
        jsonPhone += "\"os_name\": \"android\", ";
        jsonPhone += "\"os_ver\": \"" + Build.VERSION.RELEASE + "\", ";
        jsonPhone += "\"cpu_name\": \"" + mCpuName + "\", ";
        jsonPhone += "\"core_count\": \"" + mCoreCount + "\", ";
        jsonPhone += "\"cpu_mhz\": \"" + mCpuMHZ + "\", ";
        jsonPhone += "\"gpu_name\": \"" + mGPUName + "\", ";
        
        if(s_Activity != null) {
            Display display = s_Activity.getWindowManager().getDefaultDisplay();
	        int width = display.getWidth();
	        int height = display.getHeight();
	        jsonPhone += "\"device_height\": \"" + Integer.valueOf(height).toString() + "\", ";
	        jsonPhone += "\"device_width\": \"" + Integer.valueOf(width).toString() + "\", ";
	        
	        TelephonyManager telephonyMgr = (TelephonyManager)s_Activity.getSystemService(Context.TELEPHONY_SERVICE);
	        String imsi = telephonyMgr.getSubscriberId();
	        jsonPhone += "\"isp\": \"" + imsi + "\", ";
	        
	        WifiManager wifi = (WifiManager)s_Activity.getSystemService(Context.WIFI_SERVICE); 
	        WifiInfo info = wifi.getConnectionInfo(); 
	        jsonPhone += "\"mac_addr\": \"" + info.getMacAddress() + "\", "; 
	        
	        ConnectivityManager conMan = (ConnectivityManager) s_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
	        // Any mobile connection is reported as "3g" here whatever its subtype, unlike
	        // getNetworkType; types other than mobile and Wi-Fi count as none.
	        if (networkInfo == null) {
	            jsonPhone += "\"network\": \"none\", ";
	        } else {
	            int netType = networkInfo.getType();
	            if (netType == ConnectivityManager.TYPE_MOBILE) {
	                jsonPhone += "\"network\": \"3g\", ";
	            } else if (netType == ConnectivityManager.TYPE_WIFI) {
	                jsonPhone += "\"network\": \"wifi\", ";
	            } else {
	                jsonPhone += "\"network\": \"none\", ";
	            }
	        }
	        // Also fills the mUDID cache that getUDID reads, so a later getUDID call skips the
	        // lookup.
	        mUDID = Secure.getString(s_Activity.getContentResolver(),
                    Secure.ANDROID_ID);
	        jsonPhone += "\"udid\": \"" + mUDID + "\"";
    }
        
        return jsonPhone;
    }
    
    /**
     * The argument is not kept; all state is static and is set through setContext.
     */
    public EDevice(Activity activity) {
    }
    
    //INIT
    public static void setContext(Activity context)
    {
        // Stores the activity used for system services, intents, directories and UI-thread posts;
        // it has to be set before any of those methods runs.
        s_Activity=context;
    }
    
    ///////////////////////////////////////////////////////////
    //device func
    ///////////////////////////////////////////////////////////

    private static String mUDID = "";
    public static String getUDID()
    {
    	// An empty mUDID means the ANDROID_ID has not been fetched yet; getDeviceInfo fills the
    	// same cache.
    	if(mUDID.equals(""))
    	{
	    	mUDID = Secure.getString(s_Activity.getContentResolver(),
                Secure.ANDROID_ID);
    	}
    	
        return mUDID;
    }

    public static String getIMEI()
    {
        TelephonyManager manager=(TelephonyManager)s_Activity.getSystemService(Context.TELEPHONY_SERVICE);
        String value=manager.getDeviceId();
        // A null ID from the manager is replaced by a fixed string of zeros, so callers never get
        // null.
        if(value==null)
            value="000000000000000";
        return value;
    }

    public static String getIMSI()
    {
        TelephonyManager manager=(TelephonyManager)s_Activity.getSystemService(Context.TELEPHONY_SERVICE);
        String value=manager.getSubscriberId();
        if(value==null)
            value="000000000000000";
        return value;
    }

    
    public static String getMacAddress()
    {
        WifiManager wifiManager = (WifiManager)s_Activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        return macAddress;
    }
    
    public static String getDeviceName()
    {
        String mtype = android.os.Build.MODEL; // 手机型号
        // A null build field falls back to "android", as in getVersion and getCompanyName.
        if(mtype==null)
            mtype="android";
        return mtype;
    }

    public static String getVersion()
    {
        // Build.VERSION.SDK gives the API level as text, e.g. "19".
        String version = android.os.Build.VERSION.SDK;
        if(version==null)
            version="android";
        return version;
    }

    public static String getCompanyName()
    {
        String brand = android.os.Build.BRAND;
        if(brand==null)
            brand="android";
        return brand;
    }
    

    //system func
    public static void openURL(final String URL)
    {
        // A null or empty URL is ignored; otherwise ACTION_VIEW lets the system pick a handler
        // such as a browser.
        if(URL==null || URL.length()<=0)
            return;

        final Uri uri = Uri.parse(URL);
        if(URL==null)
            return;

        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        s_Activity.startActivity(i);
    }
    
    public static void callNumber(final String PhoneNum)
    {
        if(PhoneNum==null || PhoneNum.length()<=0)
            return;

        // The number gets a "tel:" prefix to form the URI. ACTION_CALL places the call directly,
        // which Android allows only with the CALL_PHONE permission.
        final Uri uri = Uri.parse("tel:"+PhoneNum);
        Intent i = new Intent(Intent.ACTION_CALL, uri);
        s_Activity.startActivity(i);
    }
    
    /**
     * get the current network type 
     */
    public static int getNetworkType() {
            // Maps mobile subtypes in three groups: UMTS, EVDO, HSPA and eHRPD to 3G; GPRS, EDGE,
            // CDMA, 1xRTT and iDEN to 2G; LTE to 4G. A mobile subtype outside these groups returns
            // 0, the same as no network; Wi-Fi returns 1.
            int netType = 0;
            
            System.out.println("getNetworkType start!");
            
            ConnectivityManager connectivityManager = (ConnectivityManager)s_Activity
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null)
                    return netType;
            
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) 
            {
                    int subType = networkInfo.getSubtype();
                    if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                                    || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                            netType = NETTYPE_3G;
                    } 
                    else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                                    || subType == TelephonyManager.NETWORK_TYPE_CDMA
                                    || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                                    || subType == TelephonyManager.NETWORK_TYPE_IDEN) { 
                            netType = NETTYPE_2G;
                    }
                    else if(subType == TelephonyManager.NETWORK_TYPE_LTE)
                    {
                    	netType = NETTYPE_4G;
                    }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = NETTYPE_WIFI;
            }
            System.out.println("getNetworkType end!");
            return netType;
    }
    
    /*
     * network available
     */
    public static boolean isNetworkAvailable() {
       ConnectivityManager connectivityManager = (ConnectivityManager)s_Activity
              .getSystemService(Context.CONNECTIVITY_SERVICE); 
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
      // The active network has to be both available and connected; either check failing, or no
      // active network, gives false.
      if(networkInfo != null && networkInfo.isAvailable() &&
              networkInfo.isConnected()) {
          return true;
      }
      return false;
    }

    /////////////////////////////////////////////////////////
    // login back button
    /////////////////////////////////////////////////////////
	public static void setFloatBtnVisible(final boolean isVisible) {
    }
    
    public static void setFloatBtnPos(final int pos) {
    }

    public static boolean hasSdkLogin() {
		return true;
	}
    
    public static void forceSdkLogin() {
    	s_Activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }
    
	
    /**
     * Passes straight to the matching static call of DordeTorLogin, as do the pay, share, server,
     * login type and logout methods below.
     */
    public static void doSdkLogin() {
    	DordeTorLogin.Login();
	}
    
    public static void doSdkOpenPay() {
    	DordeTorLogin.OpenPay();
	}   
    
    public static void doShareFB(String path) {
    	DordeTorLogin.ShareToFB(path);
	}   
    
    
	public static void setServerID(String serverInfo) {
		// Prints the server info to standard output before forwarding it.
		System.out.println("EDevice setServerID:");
		System.out.println(serverInfo);
		
		DordeTorLogin.SetServerID(serverInfo);
	}
    
	public static int doGetLoginType() {
		return DordeTorLogin.GetLoginType();
	}
	
    public static void doSdkLogout() {
    	DordeTorLogin.Logout();
	}
    
    /**
     * Builds a post entity from the crash handler's default one, sets its identify parameter to
     * stack and attaches content as a text/plain file named stack plus ".script". postScriptError
     * then sends it through the crash handler's network utils.
     */
    public static void postLuaScriptDump(String stack, String content)
    {
    	AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
    	MyNetworkUtils nu = ach.getNetworkUtils();
    	MyPostEntity postEntity = new MyPostEntity(nu.getDefaultPostEntity());
    	postEntity.setParam("identify", stack);
    	postEntity.setFile(content, stack + ".script", "text/plain");
    	nu.postScriptError(postEntity);
    }
    
    private static String mAppCode = "";
    private static String mToken = "";

    public static void openGMSite(final String appCode, final String token)
    {
    	// Keeps the code and token in static fields.
    	mAppCode = appCode;
    	mToken = token;
    	s_Activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });    	
    }    
    public static void setUserInfoToUniSDK(String roleId, String roleLevel, String roleName, String hostName, String hostId, String org, String vipLevel, String balance)
    {
    }    
    
    public static void uploadUserInfoToUniSDK()
    {
    }    
    
    ///////////////////////////////////////////////////////////
    //Camera func
    ///////////////////////////////////////////////////////////

    // get the external dir: pictures
    public static String getExternalPublicPictureDir() {
        File dir = null;

        // Any exception, or a null directory, gives an empty string, which getPicPath treats as no
        // directory.
        try {
            // Return the path to the public "pictures" directory
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } catch (Exception e) {
            Log.d("CameraRich9", "Failed to get external picture directory");
            e.printStackTrace();
        }

        if (dir == null)
            return "";

        return dir.getPath();
    }

    // get the private external cache dir
    public static String getExternalPrivateCacheDir() {
        File dir = null;        
        
        try {
            // A null result, as when external storage is not available, becomes an empty string.
            dir = s_Activity.getExternalCacheDir();
        } catch (Exception e) {
            Log.d("CameraRich9", "Failed to get external cache directory");
            e.printStackTrace();
        }

        if (dir == null)
            return "";

        return dir.getPath();
    }

    // get the private external files dir
    public static String getExternalPrivateFilesDir() {
        File dir = null;

        try {
            dir = s_Activity.getExternalFilesDir(null);
        } catch (Exception e) {
            Log.d("CameraRich9", "Failed to get external files directory");
            e.printStackTrace();
        }

        if (dir == null)
            return "";

        return dir.getPath();
    }

    public static String getInternalPictureDir()
    {
        // An empty writable path stays empty, so getPicPath gives up; otherwise the res directory
        // is appended.
        String path = Cocos2dxHelper.getCocos2dxWritablePath() ;

        if (path.length() > 0) {
            path += File.separator + "res" + File.separator;
        }

        return path;
    }

    public static boolean isExternalStorageEnabled()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Resolves the base directory from saveDir, appends the pics directory, creates it if missing,
     * then appends the file name. An empty result means a step failed: unknown saveDir, no base
     * directory, or mkdirs failing. Example: SAVE_PRIVATE_CACHE with cache dir "/x/cache" and
     * "a.jpg" gives "/x/cache/pics/a.jpg".
     */
    public static String getPicPath(int saveDir, String fName) {
        String path = "";

        switch (saveDir)
        {
        case SAVE_INTERNAL:
            path = getInternalPictureDir();
            break;

        case SAVE_PUBLIC_PICTURE:
            path = getExternalPublicPictureDir();
            break;

        case SAVE_PRIVATE_FILES:
            path = getExternalPrivateFilesDir();
            break;

        case SAVE_PRIVATE_CACHE:
            path = getExternalPrivateCacheDir();
            break;

        default:
            break;
        }

        if (path.length() > 0) {
            // save the pictures
            path += File.separator + IMAGE_DIRECTORY_NAME;

            // create the storage directory
            File mediaStorageDir = new File(path);

            // check the access of the storage
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    path = "";
                }
            }

            if (path.length() > 0)
                path += File.separator + fName;
        }

        return path;
    }

    // open the gallery
    public static int openGallery(int saveDir, int aX, int aY, int oX, int oY, String fName) {
        Log.i("CameraRich9", "openGallery: " + String.format("saveDir(%d), aspectX(%d), aspectY(%d), outputX(%d), outputY(%d), fName(%s)", 
                saveDir, aX, aY, oX, oY, fName));

        // Returns -1 with the stored settings left unchanged; a return of 1 below only means the
        // picker was started, not that a picture was chosen.
        if (!isExternalStorageEnabled()) {
            Log.d("CameraRich9", "External storage state unavailable");
            return -1;
        }

        // Stored before starting the activity, because the result arrives later in
        // onActivityResult and startPhotoZoom reads these values then.
        s_saveDir = saveDir;
        aspectX = aX;
        aspectY = aY;
        outputX = oX;
        outputY = oY;
        s_picName = fName;
        
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from the external image store; the result comes back under PHOTOZOOM with the
        // picked image URI in data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        s_Activity.startActivityForResult(intent, PHOTOZOOM);
        
        return 1;
    }

    // open the camera
    public static int openCamera(int saveDir, int aX, int aY, int oX, int oY, String fName)
    {
        Log.i("CameraRich9", "openCamera: " + String.format("saveDir(%d), aspectX(%d), aspectY(%d), outputX(%d), outputY(%d), fName(%s)", 
                saveDir, aX, aY, oX, oY, fName));

        if (!isExternalStorageEnabled()) {
            Log.d("CameraRich9", "External storage state unavailable");
            return -1;
        }

        s_saveDir = saveDir;
        aspectX = aX;
        aspectY = aY;
        outputX = oX;
        outputY = oY;
        s_picName = fName;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The full capture goes to one fixed cache file, so each capture overwrites the previous
        // one. If no cache path exists this returns -1, after the settings above are already
        // stored.
        s_tmpPath = getPicPath(SAVE_PRIVATE_CACHE, "cc_cameraCache.jpg");
        if (s_tmpPath.length() == 0)
            return -1;

        // With EXTRA_OUTPUT the camera writes to this file, which is why onActivityResult reads
        // the capture from s_tmpPath rather than from data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(s_tmpPath)));
        s_Activity.startActivityForResult(intent, PHOTOGRAPH);
        
        return 1;
    }

    /**
     * The host activity has to pass its results here. A successful capture or gallery pick starts
     * a crop, and a successful crop posts a CameraRunnable on the UI thread. Cancelled or other
     * result codes only log, ending the flow, and unrelated request codes match none of the three
     * checks.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {    	
        Log.i("CameraRich9", "requestCode: " + requestCode + ", resultCode: " + resultCode);

        // 如果拍照成功，去系统裁剪照片
        if (requestCode == PHOTOGRAPH)
        {
            switch(resultCode) {
            case Activity.RESULT_OK:
                Log.i("CameraRich9", "PHOTOGRAPH: RESULT_OK file saved to " + s_tmpPath);
                startPhotoZoom(Uri.fromFile(new File(s_tmpPath)));
                break;

            case Activity.RESULT_CANCELED:
                Log.i("CameraRich9", "PHOTOGRAPH: RESULT_CANCELED");
                break;

            default:
                Log.i("CameraRich9", "PHOTOGRAPH: other");
                break;
            }
        }

        // 去读取相册数据
        if (requestCode == PHOTOZOOM)
        {
            switch(resultCode) {
            case Activity.RESULT_OK:
                Log.i("CameraRich9", "PHOTOZOOM: RESULT_OK");
                // data.getData() is the content URI of the picked image.
                startPhotoZoom(data.getData());
                break;

            case Activity.RESULT_CANCELED:
                Log.i("CameraRich9", "PHOTOZOOM: RESULT_CANCELED");
                break;

            default:
                Log.i("CameraRich9", "PHOTOZOOM: other");
                break;
            }
        }

        // 取回剪切后的图片结果
        if (requestCode == PHOTORESULT)
        {
            switch(resultCode) {
            case Activity.RESULT_OK:
                Log.i("CameraRich9", "PHOTORESULT: RESULT_OK file saved to " + s_tmpPath);
                // s_tmpPath now holds the crop target set by startPhotoZoom, not the camera cache
                // file.
                s_Activity.runOnUiThread(new CameraRunnable(s_tmpPath));
                break;

            case Activity.RESULT_CANCELED:
                Log.i("CameraRich9", "PHOTORESULT: RESULT_CANCELED");
                break;

            default:
                Log.i("CameraRich9", "PHOTORESULT: other");
                break;
            }
        }
    }

    public static void startPhotoZoom(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // With return-data false the cropped image is written to the EXTRA_OUTPUT file set below
        // instead of coming back inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // The output uses the saveDir and file name stored by openGallery or openCamera. This
        // overwrites the camera cache path that was held until now. Without a path no crop starts,
        // and the flow ends as a cancelled one does.
        s_tmpPath = getPicPath(s_saveDir, s_picName);
        if (s_tmpPath.length() == 0)
            return;
        Uri tempUri = Uri.fromFile(new File(s_tmpPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        s_Activity.startActivityForResult(intent, PHOTORESULT);
    }
    
	public static int shareTo(int iType, String titleStr, final String msgStr,
			final String linkUrl, final String imgUrl) {
		return 1;
	}

	public static void DRPF(String str) {

	}

	public static boolean tryExit() {
		return true;
	}

	public static void exitApp() {

	}

	public static void isDarenUpdated() {

	}

	public static void addSdkProcuct(String pid, String pname, float price,
			int count) {

	}

	public static void setUniSDKUid(String uid, String timestamp,
			String session, String channelId) {

	}

	public static boolean ntCheckOrder(String orderid, String udid,
			String orignInfo) {
		return true;
	}

	public static void updateUniSdkServerUrl(String url1, String url2) {

	}

	public static void updateUniSdkServerQueryProductUrl(String url) {

	}

	public static void ntMoreGame() {

	}

	public static String getPlatform() {
		return "";
	}

	public static String getChannel() {
		return "";
	}

	public static String getAppChannel() {
		return "";
	}

	public static String getPayChannelByPid(String pid) {
		return "";
	}

	public static String getUniSDKUdid() {
		return "";
	}

	public static String getSDKVersion(String param) {
		return param;
	}

	public static boolean hasFeature(String feature) {
		return true;
	}

	public static int getPropInt(String prop) {
		return 0;
	}

	public static void setPropInt(String prop, int value) {

	}

	public static String getPropStr(String prop) {
		return "";
	}

	public static void setPropStr(String prop, String value) {

	}

	public static void sdkExit() {

	}

	public static void ntOpenExitView() {

	}
}
