/*
 * Runs a full-screen customer-service screen where the signed-in player files a new report,
 * browses earlier reports and their replies, links a Facebook account, or signs out. onCreate
 * resolves every view by name, reads the game and server IDs from the launching intent, wires the
 * buttons to show one panel at a time, and logs an analytics start event. Each server call reads
 * account ID, Uid and token from the "Preference" store, signs them with md5, posts them through
 * Ion and reports the outcome in an AlertDialog. The history call fills lists shared with the
 * expandable-list adapter, so groups exist to expand only after it succeeds.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class sdk_service extends Activity  {
    private LoginManager loginManager;
    /**
     * Stays null until the Facebook bind button is pressed; onActivityResult checks for null
     * before forwarding a login result to it.
     */
    private CallbackManager callbackManager = null;
    private Button btnNewPost,btnHistory,btnFBS,btnLogout,btnCancel,btnSend,btnFBSetup;
    private TextView showVersion;
    private EditText edTitle,edContent;
    private LinearLayout layNewPost,layHistory;
    private ExpandableListView expListView;
    private dordetorCoreKit msoftstarCoreKit;
    private ExpandableListAdapter expListAdapter;
    /**
     * groupList, nid_list and status_list are parallel: index i in each describes the same report,
     * as filled by getHistoryData, and onGroupExpand uses the group index to pick the nid.
     */
    private List<String> groupList;
    /**
     * Only a temporary holder: getHistoryData assigns a fresh list here for each report and stores
     * it in messageCollections under that report's subject.
     */
    private List<String> childList;
    /**
     * Maps a report subject to its message texts; LinkedHashMap keeps the order in which
     * getHistoryData inserted the reports.
     */
    private Map<String, List<String>> messageCollections;
    /**
     * Both come from the launching intent's extras and are sent with requests; GameID also selects
     * the analytics tracker.
     */
    private String GameID,ServerID;
    private List<String> nid_list;
    private List<String> status_list;
    private ScrollView scrollView;
    /**
     * Holds the version text shown on screen and sent as SdkNo with new reports, cut out of the
     * stored "Version" preference in onCreate.
     */
    private String sdkVersion;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Views are looked up by resource name at run time rather than through generated R
        // constants; getIdentifier returns 0 for a name the package lacks.
        int view_id = getResources().getIdentifier("sdk_service_layout", "layout", getPackageName());
        setContentView(view_id);

        int btnNewPost_id = getResources().getIdentifier("btnNewPost", "id", getPackageName());
        int btnHistory_id = getResources().getIdentifier("btnHistory", "id", getPackageName());
        int btnFBSetup_id = getResources().getIdentifier("btnFBSetup", "id", getPackageName());
        int btnCancel_id = getResources().getIdentifier("btnCancel", "id", getPackageName());
        int btnSend_id = getResources().getIdentifier("btnSend", "id", getPackageName());
        int btnFBS_id = getResources().getIdentifier("btnFBS", "id", getPackageName());
        int btnLogout_id = getResources().getIdentifier("btnLogout", "id", getPackageName());
        int edTitle_id = getResources().getIdentifier("edTitle", "id", getPackageName());
        int edContent_id = getResources().getIdentifier("edContent", "id", getPackageName());
        int layNewPost_id = getResources().getIdentifier("layNewPost", "id", getPackageName());
        int layHistory_id = getResources().getIdentifier("layHistory", "id", getPackageName());
        int laptop_list_id = getResources().getIdentifier("laptop_list", "id", getPackageName());
        int scrollView_id = getResources().getIdentifier("scrollView", "id", getPackageName());
        int version_id = getResources().getIdentifier("version", "id", getPackageName());

        btnNewPost = (Button) findViewById(btnNewPost_id);
        btnHistory = (Button) findViewById(btnHistory_id);
        btnFBSetup = (Button) findViewById(btnFBSetup_id);
        btnCancel  = (Button) findViewById(btnCancel_id);
        btnSend    = (Button) findViewById(btnSend_id);
        btnFBS     = (Button) findViewById(btnFBS_id);
        btnLogout  = (Button) findViewById(btnLogout_id);
        edTitle    = (EditText) findViewById(edTitle_id);
        edContent  = (EditText) findViewById(edContent_id);
        layNewPost = (LinearLayout) findViewById(layNewPost_id);
        layHistory = (LinearLayout) findViewById(layHistory_id);
        expListView = (ExpandableListView) findViewById(laptop_list_id);
        scrollView = (ScrollView) findViewById(scrollView_id);
        showVersion = (TextView) findViewById(version_id);

        // GAME_ID and server_id must be supplied as extras by whatever starts this activity.
        Bundle bundle=this.getIntent().getExtras();
        GameID = bundle.getString("GAME_ID");
        ServerID = bundle.getString("server_id");

        // These lists are created once and handed to the adapter below; later code clears and
        // refills them in place instead of replacing them so the adapter keeps seeing the same
        // objects.
        groupList = new ArrayList<String>();
        nid_list = new ArrayList<String>();
        status_list = new ArrayList<String>();

        messageCollections = new LinkedHashMap<String, List<String>>();

        //系統參數
        SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
        // AccWSGFlag is saved by doFBSetup after a successful bind; the default "0" makes the bind
        // button visible on first use.
        String AccWSGFlag = settings.getString("AccWSGFlag", "0");
        // The Facebook login button starts hidden and is shown only after the bind-setup button is
        // pressed.
        btnFBS.setVisibility(View.INVISIBLE);

        try{
            // "1" hides the bind-setup button, any other integer shows it, and text that is not an
            // integer falls to the catch block, which hides both Facebook buttons.
            int val = Integer.valueOf(AccWSGFlag);
            if ( val == 1 )
                btnFBSetup.setVisibility(View.INVISIBLE);
            else
                btnFBSetup.setVisibility(View.VISIBLE);
        }catch(Exception e){
            btnFBSetup.setVisibility(View.INVISIBLE);
            btnFBS.setVisibility(View.INVISIBLE);
        }

        // Sign-out ends any Facebook session, clears the SDK_LOGIN flag so the rest of the SDK
        // treats the user as logged out, and closes this screen.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //logout facebook
                if(AccessToken.getCurrentAccessToken() != null){
                    LoginManager.getInstance().logOut();
                }
                //set login flag
                SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
                settings.edit().putBoolean("SDK_LOGIN", false).commit();
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPostData();
            }
        });

        // The three tab buttons each show one panel: new post shows the form and its scroll view,
        // history shows the report list and reloads it, bind setup shows only the Facebook login
        // button.
        btnNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFBS.setVisibility(View.INVISIBLE);
                layNewPost.setVisibility(View.VISIBLE);
                layHistory.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFBS.setVisibility(View.INVISIBLE);
                layNewPost.setVisibility(View.INVISIBLE);
                layHistory.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                getHistoryData();
            }
        });

        btnFBSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFBS.setVisibility(View.VISIBLE);
                layNewPost.setVisibility(View.INVISIBLE);
                layHistory.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
            }
        });

        // Records Facebook as the account type, then starts a Facebook login that on success
        // fetches the user's profile and binds its ID to the current game account.
        btnFBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set partID is FaceBook
                SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
                settings.edit().putString("PartID", "FaceBook").commit();

                // Nothing happens when no Facebook app ID is configured, apart from the PartID
                // write above.
                if(dordetorCoreKit.APP_FB_ID.length() != 0) {
                    // A new CallbackManager is made on every press and kept in the field, so
                    // onActivityResult forwards the login result to the callback registered here.
                    callbackManager = CallbackManager.Factory.create();
                    loginManager = LoginManager.getInstance();
                    loginManager.registerCallback(callbackManager,new FacebookCallback<LoginResult>()
                    {
                        @Override
                        public void onSuccess(LoginResult loginResult)
                        {
                            // After login the Graph "me" request returns the profile; its id is
                            // stored as FBID and passed to doFBSetup, and its email is stored as
                            // FBEmail.
                            GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject me, GraphResponse response) {
                                        if (response.getError() != null) {
                                            // handle error
                                            int errorCode = response.getError().getErrorCode();
                                            int subErrorCode = response.getError().getSubErrorCode();
                                            String errorMessage = response.getError().getErrorMessage();
                                            // Shows the Graph error code, sub-code and message in
                                            // the dialog, for example
                                            // "錯誤:CC:190,SC:0,Message:...".
                                            String errorDesc = "錯誤:CC:" + String.valueOf(errorCode) + ",SC:" + String.valueOf(subErrorCode) + ",Message:" + errorMessage;

                                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                                            MyAlertDialog.setTitle("Facebook登入");
                                            MyAlertDialog.setMessage(errorDesc);
                                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            };
                                            MyAlertDialog.setNeutralButton("OK", OkClick);
                                            MyAlertDialog.show();
                                        } else {
                                            Log.d("", "onCompleted FBID");
                                            // optString returns an empty string rather than
                                            // throwing when the profile lacks that field, for
                                            // example when no email is shared.
                                            String email = me.optString("email");
                                            String id = me.optString("id");
                                            //記錄FBID及Email
                                            SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
                                            settings.edit().putString("FBID",id).commit();
                                            settings.edit().putString("FBEmail",email).commit();
                                            doFBSetup(id);
                                        }
                                    }
                                }
                            );
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel()
                        {
                            Log.d("","FB Login onCancel");
                            //登入:取消
                            String errorDesc = "取消";
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                            MyAlertDialog.setTitle("Facebook登入");
                            MyAlertDialog.setMessage(errorDesc);
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            MyAlertDialog.setNeutralButton("OK", OkClick);
                            MyAlertDialog.show();
                        }

                        @Override
                        public void onError(FacebookException exception)
                        {
                            Log.d("","FB Login onError");

                            // An authorization error with a token still present logs that session
                            // out, so the next press of the bind button starts a fresh login, as
                            // the dialog text asks the user to do.
                            if (exception instanceof FacebookAuthorizationException) {
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                }
                            }
                            //登入:失敗
                            String errorDesc = "您已登入不同facebook帳號，請再按一次FB帳號綁定。";
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                            MyAlertDialog.setTitle("Facebook登入");
                            MyAlertDialog.setMessage(errorDesc);
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            MyAlertDialog.setNeutralButton("OK", OkClick);
                            MyAlertDialog.show();
                        }
                    });
                    // Only the public profile and email read permissions are requested, matching
                    // the fields read in the Graph callback.
                    Collection<String> permissions = Arrays.asList("public_profile","email");
                    loginManager.logInWithReadPermissions(sdk_service.this,permissions);
                }
            }
        });

        //-----------------------------------------------------------------
        expListAdapter = new ExpandableListAdapter(this,groupList,messageCollections,nid_list,GameID,ServerID,status_list);
        // 設定Adapter
        expListView.setAdapter(expListAdapter);

        // Listview Group click listener
        expListView.setOnGroupExpandListener(new OnGroupExpandListener(){
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Each expand refetches the messages of one report: the nid at groupPosition
                // identifies it and the reply replaces that group's child list.
                String Uid = GetUID();
                String AccID = GetAccID();
                String Token = GetToken();
                // Seconds since the epoch, truncated; for example 5500 ms becomes 5, sent as
                // timecall and included in the signature.
                long unixTime = System.currentTimeMillis() / 1000L;
                // The account ID is URL-encoded before it is both signed and sent, so the server
                // has to sign the same encoded form; for example "a b" becomes "a+b".
                AccID = URLEncoder.encode(AccID);
                String keyword = "YOUR_SERVICE_SIGN_KEY";
                // Signature input order is encoded AccID, Uid, keyword, timestamp, Token, with no
                // separators; every request in this class uses this order.
                String s = AccID + Uid + keyword + String.valueOf(unixTime) + Token;
                String strMD5 = md5(s);
                Ion.with(sdk_service.this)
                        .load("https://api.example/auth_sdk/service_query/")
                        .setBodyParameter("AccID",AccID)
                        .setBodyParameter("Uid",Uid)
                        .setBodyParameter("Token",Token)
                        .setBodyParameter("timecall",String.valueOf(unixTime))
                        .setBodyParameter("GameID",GameID)
                        .setBodyParameter("sign",strMD5)
                        .setBodyParameter("nid",nid_list.get(groupPosition))
                        .asString()
                        .setCallback( new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    Log.d("", "Get List=" + result);
                                    String auth = obj.getString("auth");
                                    int val = Integer.valueOf(auth);
                                    // Only auth equal to 1 changes the list; any other value
                                    // leaves the children as they were and shows nothing.
                                    if ( val == 1 ) {
                                        JSONArray desc = obj.getJSONArray("desc");
                                        //now child list
                                        messageCollections.get(groupList.get(groupPosition)).clear();
                                        for (int i = 0; i < desc.length(); i++) {
                                            JSONObject content = desc.getJSONObject(i);
                                            String name = content.getString("Content");
                                            messageCollections.get(groupList.get(groupPosition)).add(name);
                                        }
                                        expListAdapter.notifyDataSetChanged();
                                    }
                                }
                                catch(Exception ex){
                                    Log.d("", "Error:" + ex.getLocalizedMessage());
                                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                                    MyAlertDialog.setTitle("客服回報");
                                    MyAlertDialog.setMessage("錯誤:" + ex.getLocalizedMessage());
                                    MyAlertDialog.setNeutralButton("OK", null);
                                    MyAlertDialog.show();
                                }
                            }
                        } );
            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id){
                String selected = (String) expListAdapter.getChild(groupPosition, childPosition);
                // Returning true consumes the child click so the list does no further handling of
                // it.
                return true;
            }
        });

        settings = getSharedPreferences("Preference", MODE_PRIVATE);
        sdkVersion = settings.getString("Version","");
        // Expects the stored Version to have a colon before the first underscore; for example
        // "v:1.2.3_build" splits into "v:1.2.3" and then yields "1.2.3".
        String[] part = sdkVersion.split("_");
        sdkVersion  = part[0].split(":")[1];
        showVersion.setText(sdkVersion);

        //--Google Analytics--start-----------------------
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(GameID);
        //sdk start
        mTracker.setScreenName("SDKService Start");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("客服")
                .setAction("開啟客服功能")
                .build());

        // Clearing the screen name stops later hits from this tracker, such as the report event in
        // sendPostData, carrying the start screen name.
        mTracker.setScreenName(null);
        //--Google Analytics---end----------------------
    }

    /**
     * Loads the player's report list and rebuilds the shared lists that drive the expandable list.
     */
    private void getHistoryData(){
        String Uid =  GetUID();
        String AccID = GetAccID();
        String Token = GetToken();
        long unixTime = System.currentTimeMillis() / 1000L;
        AccID = URLEncoder.encode(AccID);
        String keyword = "YOUR_SERVICE_SIGN_KEY";
        String s = AccID + Uid + keyword + String.valueOf(unixTime) + Token;
        String strMD5 = md5(s);
        Ion.with(sdk_service.this)
                .load("https://api.example/auth_sdk/service_list/")
                .setBodyParameter("AccID",AccID)
                .setBodyParameter("Uid",Uid)
                .setBodyParameter("Token",Token)
                .setBodyParameter("timecall",String.valueOf(unixTime))
                .setBodyParameter("GameID",GameID)
                .setBodyParameter("sign",strMD5)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            Log.d("", "Get List=" + result);
                            String auth = obj.getString("auth");
                            int val = Integer.valueOf(auth);
                            // On auth 1 all four collections are cleared before refilling, so the
                            // parallel lists stay the same length; each report gets an empty child
                            // list until its group is expanded.
                            if ( val == 1 ) {
                                groupList.clear();
                                messageCollections.clear();
                                nid_list.clear();
                                status_list.clear();

                                JSONArray desc = obj.getJSONArray("desc");
                                for (int i = 0; i < desc.length(); i++) {
                                    JSONObject content = desc.getJSONObject(i);
                                    String title = content.getString("Subject");

                                    groupList.add(title);
                                    nid_list.add(content.getString("nid"));
                                    status_list.add(content.getString("Status"));

                                    childList = new ArrayList<String>();
                                    // If two reports share a subject, the later put replaces the
                                    // earlier list, so both group rows point to one list.
                                    messageCollections.put( title, childList);
                                }
                                expListAdapter.notifyDataSetChanged();
                            }
                        }
                        catch(Exception ex){
                            Log.d("", "Error:" + ex.getLocalizedMessage());
                            String errorDesc = "錯誤:"+ ex.getLocalizedMessage();
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                            MyAlertDialog.setTitle("帳號綁定");
                            MyAlertDialog.setMessage(errorDesc);
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            MyAlertDialog.setNeutralButton("OK", OkClick);
                            MyAlertDialog.show();
                        }
                    }
                });
    }

    /**
     * Binds the given Facebook ID to the current game account, using its own sign keyword and
     * sending the ID as FBuid.
     */
    private void doFBSetup(String fbid) {
        String Uid = GetUID();
        String AccID = GetAccID();
        String Token = GetToken();
        long unixTime = System.currentTimeMillis() / 1000L;
        AccID = URLEncoder.encode(AccID);
        String keyword = "YOUR_BIND_SIGN_KEY";
        String s = AccID + Uid + keyword + String.valueOf(unixTime) + Token;
        String strMD5 = md5(s);
        Ion.with(sdk_service.this)
                .load("https://api.example/auth_login/accBind/")
                .setBodyParameter("AccID",AccID)
                .setBodyParameter("Uid",Uid)
                .setBodyParameter("Token",Token)
                .setBodyParameter("timecall",String.valueOf(unixTime))
                .setBodyParameter("GameID",GameID)
                .setBodyParameter("FBuid",fbid)
                .setBodyParameter("sign",strMD5)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The form fields are cleared as soon as any response arrives, before the
                        // body is parsed.
                        edTitle.setText("");
                        edContent.setText("");
                        try {
                            JSONObject obj = new JSONObject(result);
                            String auth = obj.getString("auth");
                            // desc is first read as text for the dialog; on success it is read
                            // again as an object holding AccWSGFlag and SGAccID.
                            String desc = obj.getString("desc");
                            int val = Integer.valueOf(auth);
                            if ( val == 1 ) {
                                JSONObject content = obj.getJSONObject("desc");
                                String AccWSGFlag = content.getString("AccWSGFlag");
                                String SGAccID = content.getString("SGAccID");
                                SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
                                settings.edit().putString("SGAccID", SGAccID).commit();
                                // Storing AccWSGFlag as "1" here is what makes onCreate hide the
                                // bind button on later visits.
                                settings.edit().putString("AccWSGFlag", AccWSGFlag).commit();

                                btnFBSetup.setVisibility(View.INVISIBLE);
                                btnFBS.setVisibility(View.INVISIBLE);
                                // On success the dialog shows a fixed success message; otherwise
                                // it shows the server's desc text.
                                desc = "Facebook綁定成功" ;
                            }
                            //回應
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                            MyAlertDialog.setTitle("帳號綁定");
                            MyAlertDialog.setMessage(desc);
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            MyAlertDialog.setNeutralButton("OK", OkClick);
                            MyAlertDialog.show();
                        }
                        catch(Exception ex){
                            Log.d("", "Error:" + ex.getLocalizedMessage());
                            String errorDesc = "錯誤:"+ ex.getLocalizedMessage();
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                            MyAlertDialog.setTitle("帳號綁定");
                            MyAlertDialog.setMessage(errorDesc);
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            MyAlertDialog.setNeutralButton("OK", OkClick);
                            MyAlertDialog.show();
                        }
                    }
                });
    }

    /**
     * Submits the form as a new report, adding server ID, device name and SDK version to the
     * signed account fields.
     */
    private void sendPostData(){
        Log.d("", "sendPostData");
        String Uid =  GetUID();
        String AccID = GetAccID();
        String Token = GetToken();
        long unixTime = System.currentTimeMillis() / 1000L;
        String phoneModel = getDeviceName();
        // The device name is URL-encoded before sending because it can contain spaces, for example
        // "Abc X1" becomes "Abc+X1".
        phoneModel = URLEncoder.encode(phoneModel);

        AccID = URLEncoder.encode(AccID);
        String keyword = "YOUR_SERVICE_SIGN_KEY";
        String s = AccID + Uid + keyword + String.valueOf(unixTime) + Token;
        String strMD5 = md5(s);
        Ion.with(sdk_service.this)
                .load("https://api.example/auth_sdk/service_new/-1/")
                .setBodyParameter("AccID",AccID)
                .setBodyParameter("Uid",Uid)
                .setBodyParameter("Token",Token)
                .setBodyParameter("timecall",String.valueOf(unixTime))
                .setBodyParameter("GameID",GameID)
                .setBodyParameter("ServerID",ServerID)
                .setBodyParameter("PhoneModel",phoneModel)
                .setBodyParameter("SdkNo",sdkVersion)
                .setBodyParameter("Subject",edTitle.getText().toString())
                .setBodyParameter("Content",edContent.getText().toString())
                .setBodyParameter("sign",strMD5)
                .asString()
                .setCallback( new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            Log.d("", "Post="+result);
                            //客服:訊息
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("客服")
                                    .setAction("送出客服回報")
                                    .build());
                            JSONObject obj = new JSONObject(result);
                            String auth = obj.getString("auth");
                            String desc = obj.getString("desc");
                            // Fields are cleared only after auth and desc are read, so a reply
                            // without them keeps the user's text and shows an error instead.
                            edTitle.setText("");
                            edContent.setText("");
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                            MyAlertDialog.setTitle("客服回報");
                            MyAlertDialog.setMessage(desc);
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            MyAlertDialog.setNeutralButton("OK", OkClick);
                            MyAlertDialog.show();
                        }
                        catch(Exception ex){
                            Log.d("", "Error:" + ex.getLocalizedMessage());
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_service.this);
                            MyAlertDialog.setTitle("客服回報");
                            MyAlertDialog.setMessage("錯誤:" + ex.getLocalizedMessage());
                            MyAlertDialog.setNeutralButton("OK", null);
                            MyAlertDialog.show();
                        }
                    }
                } );
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * characters, or an empty string if the digest cannot be made.
     */
    private static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // %02X pads each byte to two upper-case digits, for example byte 10 gives "0A",
                // which the final toLowerCase turns into "0a".
                sb.append(String.format("%02X", bytes[i]));
            }
            return sb.toString().toLowerCase();
        } catch (Exception exc) {
            return "";
        }
    }

    /**
     * The match is case-sensitive: manufacturer "abc" with model "abc X1" gives "Abc X1", while
     * model "ABC-1" gives "Abc ABC-1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged; for example "abc"
     * becomes "Abc", and null or "" become "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data){
        // Facebook login returns here through an activity result; forwarding it to the callback
        // manager is what triggers the callbacks registered in the bind click handler.
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LoginType 4 reads the Facebook-login key "Uid"; any other value, including a missing one
     * (0), reads "Uid_0"; a missing key gives "".
     */
    private String GetUID() {
        //1. 正常Uid登入
        //2. FB Uid登入
        String guid = "";
        SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
        int LoginType = settings.getInt("LoginType", 0);
        if (LoginType == 4) {
            //FB登入
            guid = settings.getString("Uid", "");
        } else {
            //正常Uid
            guid = settings.getString("Uid_0", "");
        }
        return guid;
    }

    /**
     * Same choice as GetUID: LoginType 4 reads "AccID", every other value reads "AccID_0", and an
     * absent value yields "".
     */
    private String GetAccID() {
        String guid = "";
        SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
        int LoginType = settings.getInt("LoginType", 0);
        if (LoginType == 4) {
            //FB登入
            guid = settings.getString("AccID", "");
        } else {
            //正常帳號
            guid = settings.getString("AccID_0", "");
        }
        return guid;
    }

    /**
     * Same choice again for the token: "Token" when LoginType is 4, otherwise "Token_0"; the
     * result is sent as-is and also ends the signature input.
     */
    private String GetToken() {
        //1. 正常Uid登入
        //2. FB Uid登入
        String guid = "";
        SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
        int LoginType = settings.getInt("LoginType", 0);
        if (LoginType == 4) {
            //FB登入
            guid = settings.getString("Token", "");
        } else {
            //正常Uid
            guid = settings.getString("Token_0", "");
        }
        return guid;
    }
}
