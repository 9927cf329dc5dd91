/*
 * Wraps a game's login, payment, server-list, play-logging and analytics calls around one host
 * Activity. A constructor splits the gcid into a game id and an optional pay tag, saves the
 * version string to preferences, picks a Facebook app id and registers one broadcast receiver that
 * turns result broadcasts into calls on the static listener objects. The public sdk_* methods
 * start the login, payment and service activities with the game id, server id and character name,
 * while the network methods call the portal over HTTP with Ion. State lives in static fields and
 * in the "Preference" shared preferences, so the most recent constructor call decides the
 * activity, game id and pay tag seen by every method.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Entry point the game creates once per host Activity; listeners and the server id and character
 * name should be set before login, purchase or server-list calls.
 */
public class dordetorCoreKit {
    /**
     * Per-instance receiver built in init and registered against the static activity;
     * unregisterReceiver removes it.
     */
    private BroadcastReceiver mBroadcast ;
    /**
     * Static, so init, doGetFBAppID and setFBAppID all overwrite the same value that getFBAppID
     * returns.
     */
    public static String APP_FB_ID;

    /**
     * Static and replaced by each constructor, so every instance uses the activity passed most
     * recently.
     */
    private static Activity mActivity ;
    public  static OnGetServerListEvent onGetServerListEvent;
    public  static OnLoginEvent onLoginEvent;
    public  static OnBuyEvent onBuyEvent;
    /**
     * First part of the gcid before "_"; used in URLs, intents and the tracker lookup.
     */
    private  static String GameID;
    private static String SDKGcid ;
    /**
     * Second part of the gcid; left unchanged when the gcid has no "_".
     */
    private static  String PayTag;
    private static final String MSG_SOFTSTARSDK_FB_LOGIN_ERROR="com.dordetorSDK.FB_LOGIN_ERROR";
    private static final String MSG_SOFTSTARSDK_FB_LOGIN_CANCELED="com.dordetorSDK.FB_LOGIN_CANCELED";
    private static final String MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS="com.dordetorSDK.FB_LOGIN_SUCCESS";
    private static final String MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS="com.dordetorSDK.SDK_LOGIN_SUCCESS";
    private static final String MSG_SOFTSTARSDK_SDK_LOGIN_ERROR="com.dordetorSDK.SDK_LOGIN_ERROR";
    private static final String MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID="com.dordetorSDK.GET_FBAPP_ID";
    private static final String MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT="com.dordetorSDK.SDK_PAYMENT_RESULT";

    private  String ServerID; //由遊戲端設定
    private  String Chaname;

    private Tracker mTracker ;

    private AppEventsLogger logger;


    /**
     * Set to true only by the three-argument constructor; none of the methods here read it.
     */
    private  static boolean boolMetaps;

    /**
     * Example: gcid "NAC_GP" gives GameID "NAC" and PayTag "GP"; "NAC_GP_X" also gives "GP"
     * because parts after the second one are ignored; "NAC" gives GameID "NAC" and keeps whatever
     * PayTag an earlier instance set.
     */
    public  dordetorCoreKit (Activity activity, String gcid) {
        mActivity = activity;
        SDKGcid = gcid;
        String[] AfterSplit = SDKGcid.split("_");
        GameID = AfterSplit[0];
        boolMetaps=false;

        if (AfterSplit.length > 1) {
            PayTag = AfterSplit[1];
        }
        sdk_version();
        init(GameID);
    }
    /**
     * Same setup as the two-argument constructor; MetapsID is not stored, and the only difference
     * is the flag.
     */
    public  dordetorCoreKit (Activity activity, String gcid , String MetapsID) {
        mActivity = activity;
        SDKGcid = gcid;
        String[] AfterSplit = SDKGcid.split("_");
        GameID = AfterSplit[0];
        boolMetaps=true;

        if (AfterSplit.length > 1) {
            PayTag = AfterSplit[1];
        }
        sdk_version();
        init(GameID);
    }
    /**
     * Picks the stored guid by login type: type 4 reads "Guid" and every other value, including a
     * missing type (default 0), reads "Guid_0"; a missing key yields an empty string.
     */
    private String GetGUID() {
        SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        String ID="";
        int iLoginType=settings.getInt("LoginType",0);
        if (iLoginType==4) {
            ID= settings.getString("Guid", "");
        }else {
            ID= settings.getString("Guid_0", "");
        }
        return ID;

    }
    public String getFBAppID() {
        return APP_FB_ID;
    }

    public void setFBAppID(String FB_APP_ID) {
        APP_FB_ID=FB_APP_ID;
    }

    /**
     * Requests the server list for the game and current guid and hands the raw response body to
     * the listener, even when the request failed and e is set, in which case result may be null;
     * onGetServerListEvent must be set first because it is called without a check.
     */
    public void getServerList()  {
        String guid=GetGUID();

        String myURL="http://pay.gameportal.example/fac_service/ServerList/" + GameID + "/" + guid;

        Ion.with(mActivity.getApplicationContext())
                .load(myURL)
                .asString()
                .setCallback(new FutureCallback<String>() {
                                 @Override
                                 public void onCompleted(Exception e, String result) {
                                     dordetorCoreKit.onGetServerListEvent.onCompleted(result);
                                 }
                             }
                );
    }
    public void setChaname(String Chaname) {
        this.Chaname=Chaname;
    }
    public void setGoogleIABKey(String API_KEY ) {

    }
    public void setServerID(String ServerID) {
        this.ServerID=ServerID;
    }

    /**
     * Asks the portal for this game's Facebook app id and reports it as a GET_FBAPP_ID broadcast
     * whose "ID" extra is the id or "ERROR".
     */
    public void doGetFBAppID() {
        String MYURL="http://auth.gameportal.example/auth_sdk/get_fbappid/" + GameID;
        Log.d("", "Get FB ID:" + MYURL);
        Ion.with(mActivity.getApplicationContext())
                .load(MYURL)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d("","GET FB ID="+result);
                        try {
                            JSONObject obj =new JSONObject(result);
                            String auth=obj.getString("auth");
                            // The "auth" field is parsed as an integer; "1" stores "desc" as the
                            // app id, any other number broadcasts "ERROR", and a non-numeric value
                            // or malformed JSON falls to the catch, where it is only logged and no
                            // broadcast is sent.
                            if (Integer.valueOf(auth) == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("ID", obj.getString("desc"));
                                intent.setAction(MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID);
                                dordetorCoreKit.APP_FB_ID=obj.getString("desc");
                                Log.d("","APP_FB_ID=" + APP_FB_ID);
                                mActivity.sendBroadcast(intent);
                            } else {
                                String ErrorDesc=obj.getString("desc");
                                Intent intent = new Intent();
                                intent.putExtra("ID", "ERROR");
                                intent.setAction(MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID);
                                mActivity.sendBroadcast(intent);
                            }
                        } catch (Exception ex) {
                            Log.d("","Error:"+ex.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Builds the receiver, registers it for every SDK action and then configures Facebook with an
     * app id chosen from the game id.
     */
    private void init(String gameid) {

//註冊 Broadcast  , Login
        mBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The payment activity reports its outcome through this broadcast; onBuyEvent must
                // be set before a purchase finishes because it is called directly.
                if (MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT.equals(intent.getAction()) ) {

                    String RESULT = intent.getExtras().getString("RESULT");
                    Log.d("", "Payment reult:" + RESULT);

                    onBuyEvent.onCompleted(RESULT);

                }
                if (MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID.equals(intent.getAction())) {

                }

                if (MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS.equals(intent.getAction())) {
                }

                // Login results arrive as broadcasts carrying "Guid" and "Token" extras, or "desc"
                // on error, and are forwarded to onLoginEvent, which must be set before sdk_login.
                if (MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS.equals(intent.getAction()) ) {
                    Log.d("", "SDK Login OK");
                    Bundle extras = intent.getExtras();
                    String Guid = extras.getString("Guid");
                    String Token = extras.getString("Token");
                    onLoginEvent.onSuccess(Guid, Token);
                }
                if (MSG_SOFTSTARSDK_SDK_LOGIN_ERROR.equals(intent.getAction())
                        ) {
                    String desc = intent.getExtras().getString("desc");
                    onLoginEvent.onError(desc);
                }
            }
        };

        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS));
        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_CANCELED));
        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_ERROR));
        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS));
        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS));
        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_LOGIN_ERROR));
        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID));
        registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT));


        // Facebook app id chosen by game id
        if (gameid.equals("NAC")) {
            APP_FB_ID="YOUR_FB_APP_ID_NAC";
        } else if (gameid.equals("NAB")) {
            APP_FB_ID="YOUR_FB_APP_ID_NAB";
        } else if (gameid.equals("NAD") || gameid.equals("LAD") ) {
            APP_FB_ID="YOUR_FB_APP_ID_NAD";
        } else if (gameid.equals("NAE")) {
            APP_FB_ID="YOUR_FB_APP_ID_NAE";
        }else {
            APP_FB_ID="YOUR_FB_APP_ID_DEFAULT";
        }

        // The SDK is initialised before the application id is overridden, so later Facebook calls
        // use the id chosen above.
        FacebookSdk.sdkInitialize(mActivity);
        FacebookSdk.setApplicationId(APP_FB_ID);


    }
    private void registerAppReceiver(IntentFilter filter) {
        // On API 33 and above the receiver is registered as not exported, so only broadcasts sent
        // from this app's package reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            mActivity.registerReceiver(mBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below 33 a receiver is exported: only senders holding this signature permission reach it.
            mActivity.registerReceiver(mBroadcast, filter, mActivity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    public void  setOnGetServerListEvent(OnGetServerListEvent _OnGetServerListEvent) {
        onGetServerListEvent=_OnGetServerListEvent;
    }
    public void setOnLoginEvent(OnLoginEvent _OnLoginEvent) {
        onLoginEvent=_OnLoginEvent;
    }

    public  void setOnBuyEvent(OnBuyEvent _OnBuyEvent) {
        onBuyEvent=_OnBuyEvent;
    }
    public interface OnBuyEvent {
        public void onCompleted(String ComplateResult);
    }

    public interface OnLoginEvent {
        public void onSuccess(String Success,String Token);
        public void onError(String ErrorInfo);
    }

    public interface OnGetServerListEvent {
        public void onCompleted(String ServerList);
    }

    /**
     * Writes the version string to preferences under "Version" with a synchronous commit on every
     * construction, then returns it.
     */
    public  String sdk_version() {
        String strVersion="Ver:1.10.0_2016/04/21";


        SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        settings.edit().putString("Version",strVersion).commit();

        return strVersion;
    }
    /**
     * Opens the login screen with an empty style; ServerID and Chaname travel as null if their
     * setters were not called.
     */
    public  void sdk_login() {



        Intent myIntent = new Intent(mActivity, sdk_login.class);
        myIntent.putExtra("GAME_ID", GameID);
        myIntent.putExtra("server_id", ServerID);
        myIntent.putExtra("chaname", Chaname);
        myIntent.putExtra("style","");
        mActivity.startActivity(myIntent);
    }
    public  void sdk_login(String style) {



        Intent myIntent = new Intent(mActivity, sdk_login.class);
        myIntent.putExtra("GAME_ID", GameID);
        myIntent.putExtra("server_id", ServerID);
        myIntent.putExtra("chaname", Chaname);
        myIntent.putExtra("style",style);
        mActivity.startActivity(myIntent);
    }
    /**
     * Maps the stored login state to a code: -1 when SDK_LOGIN is false, 0 for stored type 0 or 3,
     * 2 for type 4, and -1 for any other type such as 1.
     */
    public  int sdk_getLoginType() {
        int iLoginType = -1;
        SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        boolean bLogin = settings.getBoolean("SDK_LOGIN", false);

        if (bLogin) {
            if (settings.getInt("LoginType", 0) == 0 || settings.getInt("LoginType", 0) == 3) {
                iLoginType = 0;
            }  else if (settings.getInt("LoginType", 0) == 4) {
                iLoginType = 2;
            }
        }

        return iLoginType;
    }
    /**
     * Logs out of Facebook only when a token exists, then clears SDK_LOGIN so sdk_getLoginType
     * returns -1 until the next login.
     */
    public  void sdk_logout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        settings.edit().putBoolean("SDK_LOGIN",false).commit();


    }


    /**
     * Starts the payment activity, which receives the pay tag from the gcid and later reports back
     * through the SDK_PAYMENT_RESULT broadcast.
     */
    public  void sdk_buy() {
        Intent intent = new Intent();
        intent.setClass(mActivity, dordetorPayment.class);
        intent.putExtra("GAME_ID", GameID);
        intent.putExtra("server_id", ServerID);
        intent.putExtra("chaname", Chaname);
        intent.putExtra("PayTag", PayTag);

        mActivity.startActivity(intent);
    }
    public  void sdk_service() {
        Intent myIntent = new Intent(mActivity, sdk_service.class);
        myIntent.putExtra("GAME_ID", GameID);
        myIntent.putExtra("server_id", ServerID);
        myIntent.putExtra("chaname", Chaname);
        mActivity.startActivity(myIntent);
    }
    /**
     * Posts a signed login record for the given server and also stores that server id for later
     * sdk_login, sdk_buy and sdk_service calls.
     */
    public  void doGameLog(String ServerID) {
        // Milliseconds are divided to whole seconds, e.g. 1700000000123 becomes 1700000000, and
        // the same value is both signed and sent as "timecall".
        long unixTime = System.currentTimeMillis() / 1000L;
        String guid = GetGUID();
        this.ServerID = ServerID;
        String key = "YOUR_GAME_LOG_SIGN_KEY";
        //sign=MD5(Guid+GameID+ServerID+timecall+key)
        String mystring = guid + GameID + ServerID + String.valueOf(unixTime) + key;
        String strMD5 = md5(mystring);

        String myURL="http://auth.gameportal.example/auth_sdk/game_loginlog/";
        Ion.with(mActivity.getApplicationContext())
                .load(myURL)
                .setBodyParameter("Guid", guid)
                .setBodyParameter("GameID", GameID)
                .setBodyParameter("timecall", String.valueOf(unixTime))
                .setBodyParameter("ServerID", ServerID)
                .setBodyParameter("sign", strMD5)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d("", "doGameLog Completed:" + result);
                    }

                });

    }
    /**
     * Creates the Facebook event logger on first use and reuses it for later level events.
     */
    public  void trackFBLevel(String level) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_level", level);
        if (logger == null) {
            logger = AppEventsLogger.newLogger(mActivity);
        }
        logger.logEvent("fb_mobile_level_achieved", parameters);
    }
    /**
     * Hashes the string's default-charset bytes and renders each byte as two hex digits, e.g. byte
     * -1 as "FF", then lowercases the result, so a successful hash is 32 lowercase characters; any
     * exception yields an empty string.
     */
    private static final String md5(final String toEncrypt) {
        final String digestType = "md5";
        try {
            final MessageDigest digest = MessageDigest.getInstance(digestType);
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("%02X", bytes[i]));
            }
            return sb.toString().toLowerCase();
        } catch ( Exception e) {
        }
        return "";
    }
    /**
     * Fetches the tracker for the game id on first use, which requires the app's Application class
     * to be AnalyticsApplication or the cast throws; later calls reuse the cached tracker, so
     * their activity argument is not used.
     */
    public void setGAscreenName(Activity activity, String name ) {
        if (this.mTracker==null) {
            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();

            this.mTracker = application.getTracker(GameID);
        }

        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * Sends a screen view, carrying the screen name last set on the tracker, and then an event
     * with the given category, action, label and value.
     */
    public void  setGAevent(Activity activity, String category, String action, String label, long value) {
        if (this.mTracker==null) {
            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();

            this.mTracker = application.getTracker(GameID);
        }

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }
    /**
     * Same as the four-argument version but sends the event without a value.
     */
    public void  setGAevent(Activity activity, String category, String action, String label) {
        if (this.mTracker==null) {
            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();

            this.mTracker = application.getTracker(GameID);
        }

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Sends a screen view followed by an event that has only a category and an action.
     */
    public void  setGAevent(Activity activity, String category, String action) {
        if (this.mTracker==null) {
            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();

            this.mTracker = application.getTracker(GameID);
        }

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
    /**
     * Removes the receiver from all of its filters at once; Android throws if it is not currently
     * registered, so this should follow construction and run only once.
     */
    public void unregisterReceiver() {
        mActivity.unregisterReceiver(mBroadcast); // 不需要時移除
    }
}
