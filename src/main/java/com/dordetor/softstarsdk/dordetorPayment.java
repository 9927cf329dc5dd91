/*
 * Runs an in-app payment screen: it loads a signed payment web page, waits for that page to call
 * back through a JavaScript bridge, then either hands the result to the game (PayTag "A") or
 * drives a Google Play in-app billing purchase (PayTag "G"). For billing, the page's reply
 * supplies the product id, order id and billing key. The purchase is stored locally and sent to
 * the payment server for verification, and the product is consumed and the Google Analytics hit
 * sent only after the server answers auth 1. Every server reply is broadcast with the
 * payment-result action, and the result dialogs close the activity on OK. Fields such as Uid,
 * OrderID, strCurrentPIDKey, mHelper and dbhelper are filled along this path and read by later
 * callbacks, so the bridge callback must run before any billing listener.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Currency;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dordetorPayment extends Activity{
	
	private String GameID;
	private String Uid,Token , server_id;
	private WebView webView;
	private String auth = "";
	private Button btnCancel;
	private SharedPreferences settings;
	
	private static final String MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS = "com.dordetorSDK.SDK_LOGIN_SUCCESS"; 
	private static final String MSG_SOFTSTARSDK_SDK_LOGIN_ERROR = "com.dordetorSDK.SDK_LOGIN_ERROR"; 	
	private static final String MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS = "com.dordetorSDK.FB_LOGIN_SUCCESS"; 
	private static final String MSG_SOFTSTARSDK_FB_LOGIN_ERROR = "com.dordetorSDK.FB_LOGIN_ERROR"; 	
	private static final String MSG_SOFTSTARSDK_FB_LOGIN_CANCELED = "com.dordetorSDK.FB_LOGIN_CANCELED"; 
	private static final String MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID = "com.dordetorSDK.GET_FBAPP_ID"; 
	/**
	 * Broadcast action used for every payment outcome; the raw server or page reply goes in the
	 * "RESULT" extra.
	 */
	private static final String MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT = "com.dordetorSDK.SDK_PAYMENT_RESULT"; 
	//google store paytag path
	private String PayTag = "G";
	// google iab use start
	private DBHelper dbhelper;
	/**
	 * Shared cursor over locally stored purchases, reassigned by the setup and verify callbacks.
	 */
	private Cursor cursor;
	private IabHelper mHelper;
	private String[] items = new String[] { "waa_30", "waa_150", "waa_300", "waa_600", "waa_1500", "waa_3000" };
	private int[] Itemprice = new int[] { 30, 150, 300, 600, 1500, 3000 };
	private ProgressDialog loadingDialog;

	
	private String PID;
	private String OrderID;
	private String GoogleKey;
	/**
	 * Product id of the current order, copied from the page reply; both inventory listeners look
	 * the purchase up by this key.
	 */
	private String strCurrentPIDKey;
	private String SDKGcid;
	private String strKey;
	private Tracker mTracker;
	private AppEventsLogger logger;	
	
	/**
	 * Runs only after the server has accepted a purchase: it consumes the purchase so it can be
	 * bought again, then reports the sale to Facebook and Google Analytics.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void  onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("SDK", "Query inventory finished.");
			
			
			if(result.isFailure()){
				Log.d("", "Failed to query inventory: " + result);
			}
			
			else{
				
				Log.d("SDK", "Query inventory was successful.");
				
				
				Purchase gasPurchase;
				gasPurchase = inventory.getPurchase(strCurrentPIDKey);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					
					// Consumption is asynchronous; the result arrives in mConsumeFinishedListener
					// while the reporting below carries on.
					mHelper.consumeAsync(inventory.getPurchase(strCurrentPIDKey), mConsumeFinishedListener);
					double PayPrice = 0;
					String PriceFullString = inventory.getSkuDetails(strCurrentPIDKey).getPrice();
					String PriceCodeString = inventory.getSkuDetails(strCurrentPIDKey).getCurrencyCode();
					
					String[] AfterSplit = null;
					// The price string is split on the dollar sign, e.g. "NT$1,500.00" gives
					// ["NT", "1,500.00"], the comma is dropped and 1500.0 is parsed; a price with
					// no dollar sign is reported as 0.
					AfterSplit = PriceFullString.split("\\$");
					if (AfterSplit.length > 1)
					{
					    AfterSplit[1] = AfterSplit[1].replace(",", "");
						
					    PayPrice = Double.parseDouble(AfterSplit[1]);
					}
					else
					{
						PayPrice = 0;
					}
					
				
					
					Log.d("SDK" , "Payment Success , PID:" + strCurrentPIDKey + "price:" + PayPrice);
					// Currency.getInstance throws IllegalArgumentException if the currency code is
					// not a valid ISO 4217 code.
					logger.logPurchase(BigDecimal.valueOf(PayPrice), Currency.getInstance(PriceCodeString));
					
					//google analytics start
					Product trancProduct = null;
					ProductAction productAction = null;
					Map<String, String> map = null;
					String SkuID = "Android_Paytest_" + 1;
	                String SkuTitle = "Sku_" + 1;	 
	                String PID = strCurrentPIDKey;
					
					trancProduct = new Product()
										.setId(SkuID)
	                                    .setName(SkuTitle)
	                                    .setCategory(PID)
	                                    .setBrand("VendorBrand")
	                                    .setVariant("Normal")
	                                    .setPrice(PayPrice)
	                                    .setQuantity(1);
		
					productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
	                	                    .setTransactionId("TEST" + 1)
	                	                    .setTransactionAffiliation("Google Store - Online")
	                	                    .setTransactionRevenue(PayPrice);
					
					
					map = (new HitBuilders.ScreenViewBuilder())
							    .addProduct(trancProduct)
	                            .setProductAction(productAction)
	                            .build();
					
					// The cast requires the app's Application class to be AnalyticsApplication,
					// otherwise it throws ClassCastException.
					AnalyticsApplication application = (AnalyticsApplication)dordetorPayment.this.getApplication();
					mTracker = application.getTracker(GameID);
					mTracker.setScreenName("SDKPurchase success");
					// The analytics currency is fixed to TWD, while the Facebook event above uses
					// the store's currency code.
					mTracker.set("&cu", "TWD");
					mTracker.send(map);
                   
                    //google analytics end
					
				}
			}			
		}
	};
	
	/**
	 * Used when a purchase fails as already owned: it finds that earlier purchase and sends it to
	 * the server again without consuming it; consumption waits for the server's auth 1.
	 */
	IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void  onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("", "Query inventory finished.");
			Log.d("", "Query inventory result : " + result);
			
			if(result.isFailure()){
				Log.d("", "Failed to query inventory1: " + result);
			}
			
			else{
				
				Log.d("", "Query inventory was successful.");
				Purchase gasPurchase = null;
				gasPurchase = inventory.getPurchase(strCurrentPIDKey);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					
					double PayPrice = 0;
					String PriceFullString = inventory.getSkuDetails(strCurrentPIDKey).getPrice();
					String PriceCodeString = inventory.getSkuDetails(strCurrentPIDKey).getCurrencyCode();
					
					String[] AfterSplit = null;
					AfterSplit = PriceFullString.split("\\$");
					if (AfterSplit.length > 1)
					{
					    AfterSplit[1] = AfterSplit[1].replace(",", "");
						
					    PayPrice = Double.parseDouble(AfterSplit[1]);
					}
					else
					{
						PayPrice = 0;
					}
					Log.d("SDK" , "Payment Success , PID:" + strCurrentPIDKey + "price:" + PayPrice);
					logger.logPurchase(BigDecimal.valueOf(PayPrice), Currency.getInstance(PriceCodeString));
					
					
					// Verification stores the purchase locally, and on auth 1 it queries inventory
					// again through mGotInventoryListener.
					sendPurchaseSuccessed(gasPurchase);
					
				}
			}			
		}
	};
	
	
	/**
	 * Logs the consume result; a failed consume closes the activity.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			
			// mHelper is set to null in onDestroy, so late callbacks after teardown are ignored.
			if (mHelper == null) return;
			
			if (result.isSuccess()) {
				
				Log.d("", "Consumption successful. Provisioning.");
				
			}
			
			else { 
				
				Log.d("", "Error while consuming: " + result);
				finish();
			}
			
			Log.d("",  "End consumption flow.");
			
			
		}
		
	};
	
	/**
	 * Receives the Play purchase result that IabHelper passes on from onActivityResult.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if (result.isFailure()) 
			{
				Log.d("SDK", "Error purchasing: " + result);
					// Response 6 shows a contact-support dialog, response 7 re-queries inventory,
					// and any other failure closes the activity quietly.
					if (result.getResponse() == 6) 
					{
						showDialog("遊戲儲值", "Google儲值出現錯誤，請洽客服");
					}
					else if (result.getResponse() == 7) {
						// 7 = already owned: query inventory
						if (mHelper != null) mHelper.flagEndAsync();
						// flagEndAsync clears IabHelper's in-progress flag, which would otherwise
						// block the new async query started from inside this callback.
						mHelper.queryInventoryAsync(mInventoryListener);
					}
					else {
						finish();
					}
			}
			else if (purchase != null)
			{
				//補單吧~
				sendPurchaseSuccessed(purchase);
			}
		}
	};
	// google iab use end

	protected void onCreate(Bundle savedInstanceState)
	{
		// Layout and view ids are looked up by name at run time, so the host app must ship
		// "sdk_payment_layout" with views "webView" and "btnCancel".
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
						
		int layout = this.getResources().getIdentifier("sdk_payment_layout", "layout", getPackageName());		
		this.setContentView(layout);
		
		int idwebview = this.getResources().getIdentifier("webView", "id", getPackageName());
		int cancel = this.getResources().getIdentifier("btnCancel", "id", getPackageName());		
				
		webView = (WebView) this.findViewById(idwebview);
		btnCancel = (Button) this.findViewById(cancel);
		
		// The launching intent must carry extras GAME_ID, server_id, chaname and PayTag; without
		// extras the bundle is null and onCreate throws.
		Bundle b = this.getIntent().getExtras();
		GameID = b.getString("GAME_ID");
		
		// Uid and Token come from the login data saved in shared preferences, not from the intent.
		Uid = GetUID();
		Token = GetToken(); 
		Bundle c = this.getIntent().getExtras();
		server_id = c.getString("server_id");
		
		
		
		String chaname = c.getString("chaname");
		
		logger = AppEventsLogger.newLogger(this);
		
		Bundle f = this.getIntent().getExtras();
		// PayTag replaces the "G" default and picks the branch in showResult; if the extra is
		// missing it becomes null and the equals calls there throw.
		PayTag = f.getString("PayTag");
		doShow(Uid, server_id ,chaname);
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
					// Cancel just closes the screen; it is disabled once billing setup succeeds.
					finish();								
			}
		});
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is disposed and nulled so the billing listeners and onActivityResult stop
		// touching it.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		
		if (mTracker != null ) mTracker.setScreenName(null);
	}
	
	/**
	 * Purchase results come back here; handleActivityResult returns false for request codes it did
	 * not start, and those go to the default handling.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) return;
		
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	/**
	 * Builds the signed query for the payment page and opens it with the objResult bridge
	 * attached.
	 */
	private void doShow(String uid , String ServerID , String chaname)
	{
		
		// Seconds since the epoch; the same value goes into both the sign input and the timecall
		// parameter.
		long unixTime = System.currentTimeMillis() / 1000L;
		// Sign input is uid + fixed key + GameID + seconds + PayTag, e.g. uid "42", GameID "7",
		// time 1000, PayTag "G" concatenates to "42" + key + "71000G" before hashing.
		String strEncode = uid+"SIGN_KEY_PLACEHOLDER"+GameID+String.valueOf(unixTime) + PayTag;
		
		
		String Token2 = MD5(strEncode);
		
		String Tok = Token;
		String strPost = "?Uid=" + uid + "&GameID=" + GameID + "&ChannelID=" + PayTag + "&ServerID=" + ServerID + "&PaySite=Mobile&Toek=" + Tok;
		strPost+="&timecall="+String.valueOf(unixTime);
		
		strPost+="&sign="+Token2;
		
		
		// Passing true clears disk files too, so the page is fetched fresh each time.
		webView.clearCache(true);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		// The page reaches the bridge as the global JavaScript object "objResult" and reports back
		// by calling objResult.showResult with a Base64 string.
		webView.addJavascriptInterface(new objResult(), "objResult");
		
		webView.setWebViewClient(new WebViewClient()
  		{	  	
  			public void onPageFinished(WebView view, String url)
  	    	{
  				
  				if (url.contains("http://pay.vendor.example/pay/google/askpay"))
  				{
  				}
  				
  				
  	    		super.onPageFinished(view, url);
   	    	}
  		});
			
		
	    String url_exec = "http://pay.vendor.example/mobile_main/index/" +  strPost;
		webView.loadUrl(url_exec);				      
      	
		
	}	
	
	boolean verifyDeveloperPayload(Purchase p) {
		
		String payload = p.getDeveloperPayload();
		
		
		return true;
		
	}
	
	/**
	 * Returns the lowercase hex MD5 of s, 32 characters long, or an empty string if hashing
	 * throws.
	 */
	private static final String MD5(final String s) {
    	      
    	        final String MD5 = "MD5";
    	        
    	        try {
    	            
    	        	MessageDigest digest = MessageDigest
    	                    .getInstance(MD5);
    	            // getBytes uses the platform default charset, which is UTF-8 on Android.
    	            digest.update(s.getBytes());
    	            byte messageDigest[] = digest.digest();

    	            
    	            StringBuilder hexString = new StringBuilder();
    	            for (byte aMessageDigest : messageDigest) {
    	                // Masking with 0xFF makes the byte unsigned and the loop below pads it to
    	                // two digits, e.g. byte 0x0A gives "a" and then "0a".
    	                String h = Integer.toHexString(0xFF & aMessageDigest);
    	                while (h.length() < 2) h = "0" + h;
    	                hexString.append(h);
    	            }
    	            return hexString.toString().toLowerCase();
    	        } catch (Exception e) {}
    	        return "";
    	    }
	
	/**
	 * LoginType 4 reads the "Uid" key and any other value, including the default 0, reads "Uid_0";
	 * a missing key yields an empty string.
	 */
	private String GetUID()
	{
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE); 
		int i = settings.getInt("LoginType", 0);
		String ret = "";
		
		if(i==4)
		{
			ret = settings.getString("Uid", "");
		}
		else
		{
			ret = settings.getString("Uid_0", "");
		}
		
		return ret;		
	}
	
	/**
	 * Same LoginType switch as GetUID, choosing between "Token" and "Token_0".
	 */
	private String GetToken()
	{
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE); 
		int i = settings.getInt("LoginType", 0);
		String ret = "";
		
		if(i==4)
		{
			ret = settings.getString("Token", "");
		}
		else
		{
			ret = settings.getString("Token_0", "");
		}		
		return ret;		
	}
	
	//-- google iab 序號認證
	private void sendPurchaseSuccessed(final Purchase purchase) {
			
			// The progress dialog stays up until the server call below completes.
			loadingDialog = ProgressDialog.show(dordetorPayment.this,"儲值中","請稍候");							
			
			String PID = purchase.getSku();
		  	String PackageName = purchase.getPackageName();
		  	String GoogleOrderID = purchase.getOrderId();
		  	String Token = purchase.getToken();
		  	
	  		final String FacPayID = purchase.getSku();
	  		
	  		if (dbhelper == null)
			{
				  dbhelper = new DBHelper(getApplicationContext());	 
				  
			}
	  		
	  		// The purchase is written locally before verification and deleted only on auth 1, so
	  		// an unconfirmed purchase can be sent again by the setup callback the next time this
	  		// product is ordered.
	  		dbhelper.insert(PackageName, GoogleOrderID, Token, FacPayID, "0");
	  		
	  		JSONObject json=new JSONObject(); 
  			
			try {
				json.put("PackageName", PackageName);
				json.put("FacOid", GoogleOrderID);
				json.put("FacToken", Token);
				
				json.put("FacPayID", FacPayID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String Desc = json.toString();
			
			long unixTime = System.currentTimeMillis() / 1000L;
			// Unlike the page sign in doShow, this one ends with OrderID instead of PayTag.
			String strEncode = Uid+"SIGN_KEY_PLACEHOLDER"+GameID+String.valueOf(unixTime)+OrderID;
			String Token0 = MD5(strEncode);
			String strPost = "?Uid=" + Uid + "&GameID=" + GameID + "&OrderID=" + OrderID + "&PaySite=Mobile" + "&timecall=" + String.valueOf(unixTime)+ "&ServerID=" + server_id ;
			strPost = strPost + "&sign=" + Token0;
			strPost += "&Desc=" + Desc ;
	  		// Ion runs the request off the main thread and delivers onCompleted on the main
	  		// thread; a failed request gives a null result, which makes the JSONObject constructor
	  		// throw and leads to the connection-failure dialog.
	  		Ion.with(dordetorPayment.this)						
				.load("http://pay.vendor.example/pay/google/verify/"+strPost)
				.asString()
				.setCallback(new FutureCallback<String>() {
				    @Override
				    public void onCompleted(Exception e, String result) 
				    {
				    	loadingDialog.dismiss();
				    	
				    	Log.d("" , "Purcher verify:" + result);
				    	
				    	Intent intent = new Intent();
						intent.putExtra("RESULT", result);
						intent.setAction(MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT);
						// Broadcast goes out before the reply is parsed, so listeners also get
						// malformed or failed replies.
						sendBroadcast(intent);
						
				    	try {
				    		JSONObject obj= new JSONObject(result);
				    		String auth = obj.getString("auth");
				    		 
				    		 // A non-numeric auth throws NumberFormatException, which the catch
				    		 // below turns into the connection-failure dialog; values other than 0
				    		 // and 1 show nothing and leave the activity open.
				    		 if(Integer.valueOf(auth) == 1){
				    			 
				    			 // Consumption is started only after the server accepts the
				    			 // purchase.
				    			 mHelper.queryInventoryAsync(mGotInventoryListener);
				    			 
				    			 //補單成功清除資料
				    			 dbhelper.delete(FacPayID);
								 cursor = dbhelper.select("payid");
		    					 cursor.moveToFirst();
		    					 cursor.getCount();
								 
								 String auth2 = obj.getString("desc");
								 showDialog("遊戲儲值" , auth2);
		    			 }
		    			 else if (Integer.valueOf(auth) == 0)
		    			 {
							 String auth2 = obj.getString("desc");
							 showDialog("遊戲儲值" , auth2);
		    			 }
	    		} catch (Exception e1) 
					{
			    		   Log.d("SDK_testLog" , e1.getMessage());							  

							 showDialog("購買" , "連線失敗，請洽客服");
	    		}	
				    }
				});
	  		
	  	}
	
	/**
	 * JavaScript bridge object; showResult is the only method the page can call, because of the
	 * JavascriptInterface annotation.
	 */
	class objResult 
	{
		@JavascriptInterface
	    public void showResult(String html) 
		{			
			String body = "";
			byte[] data = null;
			Log.e("SDK_html", html);
			
			// The page sends Base64 text; the decoded bytes are read as UTF-8 JSON holding auth
			// and desc.
			data = Base64.decode(html, Base64.DEFAULT);
			
			try {
				body = new String(data,"UTF-8");
			} catch (UnsupportedEncodingException e3) {
				e3.printStackTrace();
			}

			try 
			{
				  JSONObject obj;						  
				  obj = new JSONObject(body);
				  
				  // Stored in the field, not a local, so the value stays after the call.
				  auth = obj.getString("auth");
				  
				  if(Integer.valueOf(auth) == 1){
					  
							 // For "G", desc is an object carrying FacPayID, OrderID, Uid and
							 // GoogleKey; for "A", desc is plain text shown to the user.
							 if(PayTag.equals("G"))
							 {
								 JSONObject jsonObject = obj.getJSONObject("desc");
								 PID = jsonObject.getString("FacPayID");
								 strCurrentPIDKey = PID;
								 OrderID = jsonObject.getString("OrderID");
								 // The page's Uid replaces the one loaded from preferences, and
								 // the later verify requests use it.
								 Uid = jsonObject.getString("Uid");
								 GoogleKey = jsonObject.getString("GoogleKey");
								 // The second argument is the Base64 public key IabHelper uses to
								 // check purchase signatures.
								 mHelper = new IabHelper(dordetorPayment.this, jsonObject.getString("GoogleKey"));
								 mHelper.enableDebugLogging(true);
								 // Setup is asynchronous; the listener below decides whether to
								 // resend a stored purchase or start a new one.
								 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
									  public void onIabSetupFinished(IabResult result) {
											if (!result.isSuccess()) 
											{
												Log.d("", "In-app Billing setup failed: " + result);
											} 
											else 
											{
												Log.d("", "In-app Billing is set up OK");
												Log.d("", "Setup successful. Querying inventory.");
												Log.d("", "Order PID=" + PID + ",OrderID=" + OrderID);
												
												// Cancel is disabled here so the user cannot leave
												// while a purchase or verification is in progress.
												btnCancel.setEnabled(false);
												if (dbhelper == null)
												{
													  dbhelper = new DBHelper(getApplicationContext());	 
												}
												cursor = dbhelper.select("payid");
												
												
												int rows_num = cursor.getCount();//取得資料表列數 
												String payid = "";
												
												cursor.moveToFirst();
												
												// With no stored rows, payid stays empty, so a
												// non-empty PID goes to the new-purchase branch.
												if(rows_num != 0) {
													
													//-- 只撈出現上次的一筆
													 {
														 int aa = cursor.getColumnIndex("payid");//取得欄位 
														 payid = cursor.getString(aa);
													 }

												}
												
												// A stored purchase for the same product is sent to
												// the server again instead of being bought a second
												// time.
												if(PID.equals(payid)){
													String PackageName = cursor.getString(cursor.getColumnIndex("packagename"));
													String GoogleOrderID = cursor.getString(cursor.getColumnIndex("orderid"));
													String Token = cursor.getString(cursor.getColumnIndex("token"));
													
													String FacPayID = cursor.getString(cursor.getColumnIndex("payid"));
													
													JSONObject json=new JSONObject(); 
						  							
													try {
														json.put("PackageName", PackageName);
														json.put("FacOid", GoogleOrderID);
														json.put("FacToken", Token);
														
														json.put("FacPayID", FacPayID);
													} catch (JSONException e) {
														e.printStackTrace();
													}
													String Desc = json.toString();
													
													long unixTime = System.currentTimeMillis() / 1000L;
													String strEncode = Uid+"SIGN_KEY_PLACEHOLDER"+GameID+String.valueOf(unixTime)+OrderID;
													String Token0 = MD5(strEncode);
													// This resend leaves out ServerID, unlike the
													// request in sendPurchaseSuccessed.
													String strPost = "?Uid=" + Uid + "&GameID=" + GameID + "&OrderID=" + OrderID + "&PaySite=Mobile" + "&timecall=" + String.valueOf(unixTime);
													strPost = strPost + "&sign=" + Token0;
													strPost += "&Desc=" + Desc ;
													if (mHelper != null) mHelper.flagEndAsync();
													
													Ion.with(dordetorPayment.this)						
						 							.load("http://pay.vendor.example/pay/google/verify/"+strPost)
						 							.asString()
						 							.setCallback(new FutureCallback<String>() {
						 							    @Override
						 							    public void onCompleted(Exception e, String result) 
						 							    {
						 							    	Intent intent = new Intent();
						 									intent.putExtra("RESULT", result);
						 									intent.setAction(MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT);
						 									sendBroadcast(intent);
						 									
						 							    	try {
						 							    		JSONObject obj= new JSONObject(result);
						 							    		String auth = obj.getString("auth");
						 							    		 
						 							    		 if(Integer.valueOf(auth) == 1){
						 							    			 
						 							    			 mHelper.queryInventoryAsync(mGotInventoryListener);
						 							    			 
						 							    			 //補單成功清除資料
						 							    			 dbhelper.delete(FacPayID);
												 					 cursor = dbhelper.select("payid");
												 					 cursor.moveToFirst();
												 					
						 							    		 }
																 // Here desc is shown whatever auth is, and the
																 // dialog's OK closes the activity.
																 String auth2 = obj.getString("desc");
																 showDialog("遊戲儲值" , auth2);
						 							} catch (JSONException e1) {
						 								e1.printStackTrace();
						 							}
						 							    }
						 							});
													
													
												}
												else
												{
													String PackageName = getPackageName();
													long unixTime = System.currentTimeMillis() / 1000L;
													
													
													JSONObject json=new JSONObject(); 
						  							
													try {
														json.put("orderId", OrderID);
														json.put("packageName", PackageName);
														json.put("productId", strCurrentPIDKey);
														json.put("purchaseTime", String.valueOf(unixTime));
														json.put("purchaseState", "0");
														json.put("developerPayload", strCurrentPIDKey);
														json.put("purchaseToken", GoogleKey);	
													} catch (JSONException e) {
														e.printStackTrace();
													}
													
													//remove start and end braces
													String temp = json.toString().substring(1,json.toString().length()-1);				  						
													// Request code 10001 comes back through
													// onActivityResult, and the product id is also
													// passed as the developer payload.
													mHelper.launchPurchaseFlow(dordetorPayment.this, PID, 10001, mPurchaseFinishedListener, PID);
													
												}
												
												
												
											  	}
											  
											}
										});
								 
								    
							 }
							 else if(PayTag.equals("A"))
							 {		
								// The "A" path does no billing: the decoded page reply is
								// broadcast as-is and its desc is shown.
								Intent intent = new Intent();
								intent.putExtra("RESULT", body);
								intent.setAction(MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT);
								sendBroadcast(intent);				
								String auth2 = obj.getString("desc")	;						 
								showDialog("遊戲儲值" , auth2);
							 }
					}
					else if(Integer.valueOf(auth) == 0){
							String auth2 = obj.getString("desc")	;						 
							showDialog("遊戲儲值" , auth2);
								
					}
				  
	          
			 } catch(Exception ex) 
			 {
				 // Any parse or field error in the reply closes the activity without a message.
				 finish();
	        }
	            
	    }
		
	}
	
	/**
	 * Shows a non-cancelable alert whose only button, OK, closes the activity, so each result
	 * message ends the payment screen.
	 */
	private void showDialog(String title ,String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
	     .setMessage(message)
	     .setCancelable(false)
	     .setNegativeButton("OK" ,new DialogInterface.OnClickListener()
	     {
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
		            finish();
		       }
	     });
		AlertDialog alert = builder.create();
		alert.show();	
	}

	
}
