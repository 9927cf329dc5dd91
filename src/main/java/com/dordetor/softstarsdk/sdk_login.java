/*
 * Shows a login screen offering a Facebook button and a platform ("quick play") button, and
 * reports the outcome to the host app by broadcast. Facebook login obtains the user's id and email
 * through a Graph request, then hands them to SDKLogin as login type 4. The platform button sends
 * login type 0 for a first login, or type 3 with the saved AccID_0/Token_0 after that. SDKLogin
 * posts a signed form to the login server, saves the returned account fields in the "Preference"
 * SharedPreferences, broadcasts the result and closes the activity. The stored SDK_LOGIN flag and
 * LoginType let onResume repeat the last successful login automatically.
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
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public  class sdk_login extends Activity{

	
	/**
	 * Broadcast actions for the host app; SDKLogin sends the platform login success and error
	 * actions below.
	 */
	private static final String MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS = "com.dordetorSDK.FB_LOGIN_SUCCESS";
	private static final String MSG_SOFTSTARSDK_FB_LOGIN_ERROR = "com.dordetorSDK.FB_LOGIN_ERROR";
	private static final String MSG_SOFTSTARSDK_FB_LOGIN_CANCELED = "com.dordetorSDK.FB_LOGIN_CANCELED";
	private static final String MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS = "com.dordetorSDK.SDK_LOGIN_SUCCESS";
	private static final String MSG_SOFTSTARSDK_SDK_LOGIN_ERROR = "com.dordetorSDK.SDK_LOGIN_ERROR";
	private static final String MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT = "com.dordetorSDK.SDK_PAYMENT_RESULT";
	private static final String MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID = "com.dordetorSDK.GET_FBAPP_ID";
	
	/**
	 * Taken from the launching intent's GAME_ID extra; it is used both in the request signature
	 * and as the GameID form field.
	 */
	private String GameID;
	private String server_id;
	private String chaname;
	private String sdkVersion;
	
	private CallbackManager callbackManager = null;
	private LoginManager loginManager;
	private Button btnFBLogin;
	private Button btnSDKLogin;
	private TextView showVersion;
	private SharedPreferences settings;
	private AppEventsLogger logger;


	/**
	 * Analytics tracker for this game, used to log successful logins.
	 */
	private Tracker mTracker;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		logger = AppEventsLogger.newLogger(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Layout and view ids are looked up by name at runtime, so the host app must supply
		// resources with these exact names.
		int view_id = getResources().getIdentifier("sdk_login_layout", "layout", getPackageName());
		setContentView(view_id);
		
		int btnFBLogin_id = getResources().getIdentifier("btnFBLogin", "id", getPackageName());
		int btnSDKLogin_id = getResources().getIdentifier("btnSDKLogin", "id", getPackageName());
		int version_id = getResources().getIdentifier("version", "id", getPackageName());
		btnFBLogin = (Button)findViewById(btnFBLogin_id);
		btnSDKLogin = (Button)findViewById(btnSDKLogin_id);
		showVersion = (TextView)findViewById(version_id);
		btnFBLogin.setOnClickListener(new doFBLogin());
		// The launching intent must carry GAME_ID, server_id, chaname and style extras, because
		// style is compared without a null check.
		Bundle extras = getIntent().getExtras();
		GameID = extras.getString("GAME_ID");
		server_id = extras.getString("server_id");
		chaname = extras.getString("chaname");
		
		//Google analytics初始化
		AnalyticsApplication application = (AnalyticsApplication)getApplication();
		mTracker = application.getTracker(GameID);
		
		//取得遊戲是使用哪種登入，0:全部都要，1:挑選FB登入，2:馬上玩登入
		String Style =  extras.getString("style");
		// Style "1" hides the platform button and "2" hides the Facebook button; any other value,
		// such as "0", leaves both visible.
		if (Style.equals("1"))
		{
			btnSDKLogin.setVisibility(View.INVISIBLE);
		}
		else if(Style.equals("2"))
		{
			btnFBLogin.setVisibility(View.INVISIBLE);
		}
		
		//設定平台登入被按下時
		btnSDKLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A saved Uid_0 means an earlier guest login succeeded, so its AccID_0 is reused
				// with type 3 and its stored Token_0 goes in the Pwd slot.
				SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);	
				if (settings.getString("Uid_0", "").isEmpty())
				{
					SDKLogin("",0,"","");	
				}
				else
				{
					SDKLogin(settings.getString("AccID_0", ""), 3, settings.getString("Token_0", ""),"");					
				}
				
				// Disabling both buttons also blocks onResume's auto-login while this request is
				// pending.
				SetLoginProcessing();
				
			}
		});
		
		//取得SDK版本並顯示
		settings = getSharedPreferences("Preference", MODE_PRIVATE);
		// The stored Version must contain ':' before its first '_'; for example "v:1.2_x" splits
		// to "v:1.2", then to "1.2", which is shown on screen.
		sdkVersion = settings.getString("Version", "");
		sdkVersion = sdkVersion.split("_")[0].split(":")[1];		
		
		showVersion.setText(sdkVersion);		
		
	}
	

	public void onResume() {
		super.onResume();
		
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);		
		// SDK_LOGIN is set only after a successful SDKLogin and cleared on errors or when Facebook
		// login starts, so the auto-login below repeats only a login that last succeeded.
		if (settings.getBoolean("SDK_LOGIN", false))	
		{
			//只有在兩個按鈕都可使用時才做自動登入
			if (btnFBLogin.isEnabled() && btnSDKLogin.isEnabled())	
			{
				//做自動登入程序
				SetLoginProcessing();			
				//檢查上次成功的登入為何
				if (settings.getInt("LoginType", 0)== 0 || settings.getInt("LoginType", 0)== 3 )
				{
					//做平台登入
					if (settings.getString("Uid_0", "").isEmpty())
					{
						SDKLogin("",0,"","");	
					}
					else
					{
						SDKLogin(settings.getString("AccID_0", ""), 3, settings.getString("Token_0", ""),"");					
					}
				}
				else if (settings.getInt("LoginType", 0)== 4)
				{
					//做FB登入
					FBLogin();		
				}
				else
				{
					//其它直接改變UI狀態，讓使用者重新選擇登入
					SetLoginEnd();					
				}		
			}			

			// App-activation logging runs only when a previous login is remembered; onPause always
			// calls deactivateApp.
			AppEventsLogger.activateApp(this);
		}
	}

	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	/**
	 * Facebook's login screen returns its result here; the callbackManager exists only after
	 * FBLogin has run, so results arriving before that are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (callbackManager != null)
	    {
	    	callbackManager.onActivityResult(requestCode, resultCode, data);	    	
	    }
	}	
	
	//FB登入流程，如果成功，則接著進行平台登入，如果退出則顯示是否取消登入，如果FB有錯誤，則顯示錯誤訊息。
	private void FBLogin(){
		// An empty Facebook app id makes Facebook login impossible, so the buttons are simply
		// re-enabled.
		if (dordetorCoreKit.APP_FB_ID.length() != 0)
		{
			// Each call creates a fresh CallbackManager and registers a new callback with the
			// shared LoginManager.
			callbackManager = CallbackManager.Factory.create();
			loginManager = LoginManager.getInstance();
			SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
			// Cleared before the Facebook flow starts so that a failed or abandoned login is not
			// replayed by onResume.
			settings.edit().putBoolean("SDK_LOGIN", false).commit();
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			    @Override
			    public void onSuccess(LoginResult loginResult) {
			    	// On success only the token is known; a Graph "me" request for id, name and
			    	// email supplies the values that the platform login needs.
			    	GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			    		@Override
			    		public void onCompleted(JSONObject object, GraphResponse response) {
			    			FacebookRequestError error = response.getError();
			    			if (error == null)
			    			{
			   					//取得Email
			    				final String FBEmail = object.optString("email");
			    				final String FBID = object.optString("id");
			    				SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
			    				settings.edit().putString("FBID", FBID).commit();
			    				settings.edit().putString("FBEmail", FBEmail).commit();
			    				Log.i("SDK", FBEmail);
			    				// The Facebook id acts as the account id and the password is
			    				// empty; type 4 makes SDKLogin save the reply under the unsuffixed
			    				// keys.
			    				SDKLogin(FBID, 4,"",FBEmail);	
			    				
			    			}
			    			else
			    			{
			    				SetLoginEnd();
			    				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);
			    				MyAlertDialog.setTitle("Facebook登入");
			    				MyAlertDialog.setMessage("錯誤:" + error.getErrorMessage());
			    				MyAlertDialog.setNeutralButton("OK", null);
			    				MyAlertDialog.show();
			    			}
			    							    			
			    		}
			    	});

			    	Bundle parameters= new Bundle();
			    	parameters.putString("fields", "id,name,email");
			    	request.setParameters(parameters);
			    	request.executeAsync();					
			    	
			    	
			    }

			    @Override
			    public void onCancel() {
			    	Log.d("", "FB Login onCancel");
			    								
					SetLoginEnd();
					// Logging out clears the half-finished Facebook session so the next attempt
					// starts a new login.
					LoginManager.getInstance().logOut();        			
					
					//顯示取消訊息
					String errorDesc = "取消";
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);
					
					MyAlertDialog.setTitle("Facebook登入");
					MyAlertDialog.setMessage(errorDesc);
					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
				    {
						public void onClick(DialogInterface dialog, int which)
					    { 
							SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
							settings.edit().putBoolean("SDK_LOGIN", false).commit();
						}
					    };
					MyAlertDialog.setNeutralButton("OK", OkClick);
					MyAlertDialog.show();	
					
			    	
			    }

			    @Override
			    public void onError(FacebookException exception) {
			    	Log.d("", "FB Login onError");
			    								
					SetLoginEnd();
					// Logout is attempted only when a Facebook token actually exists.
					if (AccessToken.getCurrentAccessToken() != null) 
					{
						LoginManager.getInstance().logOut();
					}

					//顯示錯誤訊息
					String errorDesc = "錯誤:" + exception.getMessage();
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);
					
					MyAlertDialog.setTitle("Facebook登入");
					MyAlertDialog.setMessage(errorDesc);
					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
				    {
						public void onClick(DialogInterface dialog, int which)
					    { 
					    	
					    }
					    };
					MyAlertDialog.setNeutralButton("OK", OkClick);
					MyAlertDialog.show();		
			    	
			    }
			});
			// Email must be requested here, or the Graph request above returns no email field.
			Collection<String> permissions = Arrays.asList("public_profile", "email");
			loginManager.logInWithReadPermissions(this, permissions);
			
		}	
		else
		{
			//沒有FB App ID時無法登入，讓使用者重新選擇
			SetLoginEnd();
		}
		
	}	


	/**
	 * Facebook button handler: it locks both buttons before starting the Facebook flow, matching
	 * what the platform button does.
	 */
	class doFBLogin implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//改變UI狀態
			SetLoginProcessing();			
			FBLogin();
		}
		
	}

	private void SDKLogin(final String AccID, final int LoginType, final String Pwd, final String Email) {
		Log.d("", "SDK Login Start");
		getSharedPreferences("Preference", MODE_PRIVATE);	
		// Seconds since the epoch; the same value is sent as timecall and included in the
		// signature, so the two always match.
		long unixTime = System.currentTimeMillis() / 1000L;
		String phoneModel = getDeviceName();
		phoneModel = java.net.URLEncoder.encode(phoneModel);
		String PhoneID = android.os.Build.VERSION.RELEASE;
		PhoneID = java.net.URLEncoder.encode(PhoneID);
		String OSVersion = android.os.Build.VERSION.RELEASE;
		
		//密碼做URL編碼
		String Password = java.net.URLEncoder.encode(Pwd);


		//sign簽章如下：CAT(account, password,timecall,gameid,獨立密碼,logintype)
		String s = AccID+Password+String.valueOf(unixTime)+GameID+"YOUR_SIGN_SECRET"+String.valueOf(LoginType);		
		// Field order matters: account, encoded password, time, GameID, the shared secret and
		// login type are joined with no separators and hashed to 32 lowercase hex characters.
		String strMD5 = md5(s);
		
		// The form post times out after 15000 ms; the callback then receives a TimeoutException in
		// e.
		Ion.with(this).load("http://login.example/auth_login/auth_game/").setTimeout(15000).setBodyParameter("LoginType", String.valueOf(LoginType)).setBodyParameter("AccID", AccID)
		.setBodyParameter("Pwd", Password).setBodyParameter("GameID", GameID).setBodyParameter("timecall", String.valueOf(unixTime)).setBodyParameter("Email", Email)
		.setBodyParameter("sign", strMD5).setBodyParameter("PhoneID", PhoneID).setBodyParameter("PhoneModel", phoneModel).setBodyParameter("OsVersion", OSVersion)
		.asString().setCallback(new FutureCallback<String>() {
		    @Override
		    public void onCompleted(Exception e, String result) {
		        // When the loading of the resource completes, you will be fired with the exception and/or result.
			    		    	
			    try {			    			    				    	
			    	// The reply must be JSON with an "auth" string; "1" means success with a
			    	// "desc" object, and anything else means failure with a "desc" message string.
			    	// Parsing or field errors, and failed requests that leave no parsable result,
			    	// fall through to the catch block.
			    	JSONObject obj = new JSONObject(result);
			    	String auth = obj.getString("auth");	
	    	    					    	    	
			    	if (Integer.valueOf(auth)==1)
			    	{
			    		
	    				final JSONObject data = obj.getJSONObject("desc");
	    	    			    	    			    	    	
	    				Log.d("SDK", "LoginType = " + LoginType);
	    				SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);	
	    				// Facebook logins (type 4) store account fields under plain keys, while
	    				// guest logins (types 0 and 3) use "_0" keys, so each kind keeps its own
	    				// saved account.
	    				if (LoginType == 4)
	    				{
		    				// Every field is read with getString, so a reply missing any of them
		    				// throws into the catch block after some keys may already have been
		    				// written.
		    				settings.edit().putString("Guid", data.getString("Guid")).commit();
		    				settings.edit().putString("Uid", data.getString("Uid")).commit();
		    				settings.edit().putString("AccID", data.getString("AccID")).commit();	
		    				settings.edit().putString("SGAccID", data.getString("SGAccID")).commit();	
		    				settings.edit().putString("RecoveryID", data.getString("RecoveryID")).commit();	
		    				settings.edit().putString("Token", data.getString("Token")).commit();
		    				settings.edit().putString("ProjectID", data.getString("ProjectID")).commit();		
		    				
		    				//Google analytics log
		    				// Set screen name.
			    			// Where path is a String representing the screen name.
			    			mTracker.setScreenName("SDKLogin start");

			    			// Send a screen view.
			    			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			    			
			    			mTracker.send(new HitBuilders.EventBuilder()
		    	            .setCategory("登入")
		    	            .setAction("FB登入成功")
		    	            .build());		    			
			    				    			
			    			mTracker.setScreenName(null);	    			
	    				}	 			
	    			
	    				// Saving Uid_0 here is what switches later platform-button presses from a
	    				// type 0 first login to a type 3 relogin.
	    				if (LoginType == 0 || LoginType == 3)
	    				{
		    				settings.edit().putString("Uid_0", data.getString("Uid")).commit();
		    				settings.edit().putString("Guid_0", data.getString("Guid")).commit();
		    				settings.edit().putString("AccID_0", data.getString("AccID")).commit();	
		    				settings.edit().putString("SGAccID_0", data.getString("SGAccID")).commit();	
		    				settings.edit().putString("RecoveryID_0", data.getString("RecoveryID")).commit();	
		    				settings.edit().putString("Token_0", data.getString("Token")).commit();
		    				settings.edit().putString("ProjectID_0", data.getString("ProjectID")).commit();   	    				
		    				
		    				//Google analytics log
		    				// Set screen name.
			    			// Where path is a String representing the screen name.
			    			mTracker.setScreenName("SDKLogin start");

			    			// Send a screen view.
			    			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			    			
			    			mTracker.send(new HitBuilders.EventBuilder()
		    	            .setCategory("登入")
		    	            .setAction("馬上玩登入成功")
		    	            .build());		    			
			    				    			
			    			mTracker.setScreenName(null);			
	    				}
	    				settings.edit().putString("AccWSGFlag", data.getString("AccWSGFlag")).commit();
	    				Log.d("", "綁定:" + data.getString("AccWSGFlag"));	    				
	    				// Recording success and the login type lets onResume repeat this same kind
	    				// of login next time.
	    				settings.edit().putBoolean("SDK_LOGIN", true).commit();
	    				settings.edit().putInt("LoginType", LoginType).commit();
		    			Intent intent = new Intent();
		    			intent.putExtra("Guid", data.getString("Guid"));
		    			intent.putExtra("Token", data.getString("Token"));
		    			
		    			intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS);
		    			// Restricting the success broadcast to this app's package keeps the Guid
		    			// and Token inside the host app.
		    			intent.setPackage(getPackageName());
		    			sendBroadcast(intent);	
		    			Log.d("", "SDK Login Success");
		    							    			
		    			// The activity closes only on success; on every failure path it stays open
		    			// for another attempt.
		    			finish();
	    				
			    	}
			    	else
			    	{
			    		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
				    	// The server's "desc" text becomes both the broadcast extra and the dialog
				    	// message.
				    	settings.edit().putBoolean("SDK_LOGIN", false).commit();	
    					String desc =  obj.getString("desc");
    					Log.d("", "SD Login Error:" + desc);
    					Intent intent = new Intent();
		    			intent.putExtra("desc", desc);
		    			intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_ERROR);
		    			sendBroadcast(intent);	   
		    			Log.d("", "SD Login Error");
		    			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);
					
						MyAlertDialog.setTitle("平台登入");
						MyAlertDialog.setMessage(desc);
						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
					    {
							public void onClick(DialogInterface dialog, int which)
						    { 
						    	// Here the buttons are re-enabled only when the user dismisses the
						    	// dialog, unlike the other error paths, which re-enable them at
						    	// once.
						    	SetLoginEnd();
						    }
						    };
						MyAlertDialog.setNeutralButton("OK", OkClick);
						MyAlertDialog.show();					    			    					
			    	}		    	
			    } catch (Exception ex) {	
			    	
			    	// e is the request's own exception while ex is the parsing failure, so a
			    	// timeout gets a network hint and every other failure shows ex's message.
			    	if (e instanceof TimeoutException)
			    	{
			    		SetLoginEnd();
			    		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);
						
						MyAlertDialog.setTitle("平台登入");
						MyAlertDialog.setMessage("連線逾時，請確認您的網路狀態再重新嘗試");
						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
					    {
							public void onClick(DialogInterface dialog, int which)
						    {
						    	
						    }
						    };
						MyAlertDialog.setNeutralButton("OK", OkClick);
						MyAlertDialog.show();							    			   

			    	}
			    	else
			    	{
				        Log.d("", "Error:" + ex.getLocalizedMessage());			 
				     
				        SetLoginEnd();			        
				        

						String errorDesc = "錯誤:" + ex.getLocalizedMessage();
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);						
						MyAlertDialog.setTitle("平台登入");
						MyAlertDialog.setMessage(errorDesc);
						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
					    {
							public void onClick(DialogInterface dialog, int which)
						    {
								
						    }
						    };
						MyAlertDialog.setNeutralButton("OK", OkClick);
						MyAlertDialog.show();		
			    	}
			    }
		    }		    
		});
	}
		
	
	/**
	 * Hashes the string's bytes in the platform default charset; each of the 16 digest bytes is
	 * formatted as two unsigned hex digits, for example -1 becomes "FF" and then "ff", and any
	 * failure returns "".
	 */
	private static final String md5(final String toEncrypt) {
	    try {
	        final MessageDigest digest = MessageDigest.getInstance("md5");
	        digest.update(toEncrypt.getBytes());
	        final byte[] bytes = digest.digest();
	        final StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < bytes.length; i++) {
	            sb.append(String.format("%02X", bytes[i]));
	        }
	        return sb.toString().toLowerCase();
	    } catch (Exception exc) {
	        return "";
	    }
	}	
	
	/**
	 * Avoids repeating the maker; for example manufacturer "samsung" with model "SM-G950F" gives
	 * "Samsung SM-G950F", while a model that starts with the exact manufacturer text is returned
	 * alone, capitalized. The startsWith check is case-sensitive.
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
	 * Only the first character changes; null or empty input gives "", and "abc" becomes "Abc".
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

	/**
	 * Both buttons disabled marks a login in progress, which onResume checks before auto-login.
	 */
	private void SetLoginProcessing()
	{
		//改變UI狀態
		btnFBLogin.setEnabled(false);
		btnSDKLogin.setEnabled(false);
	}
	
	/**
	 * Re-enables both buttons, which lets the user choose again and lets onResume auto-login
	 * again.
	 */
	private void SetLoginEnd()
	{
		//改變UI狀態
		btnFBLogin.setEnabled(true);
		btnSDKLogin.setEnabled(true);		
	}


}
