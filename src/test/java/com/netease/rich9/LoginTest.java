/*
 * Drives the login screen end to end. Each test launches the game, opens the login activity
 * through EDevice.doSdkLogin, presses a button and waits with Game.await until the screen finishes
 * or a dialog or log line appears. Results are read from the "Preference" shared preferences, from
 * ShadowSdkHelper.logins (one guid and token pair per successful login), and from the app's
 * broadcasts and logs.
 */
package com.netease.rich9;

import static com.netease.DFW.Game.await;
import static com.netease.DFW.Game.dialogMessage;
import static com.netease.DFW.Game.facebook;
import static com.netease.DFW.Game.lastBroadcast;
import static com.netease.DFW.Game.launch;
import static com.netease.DFW.Game.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.common.lib.EDevice;
import com.common.lib.ShadowSdkHelper;
import com.dordetor.softstarsdk.dordetorCoreKit;
import com.dordetor.softstarsdk.sdk_login;
import com.facebook.login.LoginManager;
import com.netease.DFW.DFW;
import com.velmerex.mrm.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private DFW dfw;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        // The list is static and outlives each test instance; without clearing it, counts such as
        // exactly one login after playNow would include earlier tests.
        ShadowSdkHelper.logins.clear();
        dfw = launch();
        prefs = dfw.getSharedPreferences("Preference", 0);
    }

    private sdk_login openLogin() {
        EDevice.doSdkLogin();
        return next(dfw, sdk_login.class);
    }

    /**
     * Presses the guest button and waits until the login activity finishes; if it never does,
     * await fails the test after its 500 rounds, so this helper suits only logins expected to
     * succeed.
     */
    private void playNow() throws Exception {
        sdk_login login = openLogin();
        login.findViewById(R.id.btnSDKLogin).performClick();
        await(login::isFinishing);
    }

    @Test
    public void guestLoginReachesTheGameAndIsReusedLater() throws Exception {
        assertEquals(-1, EDevice.doGetLoginType());
        playNow();

        String guid = prefs.getString("Guid_0", "");
        assertEquals(1, ShadowSdkHelper.logins.size());
        assertEquals(guid, ShadowSdkHelper.logins.get(0).get(0));
        assertEquals(prefs.getString("Token_0", ""), ShadowSdkHelper.logins.get(0).get(1));
        assertEquals(0, prefs.getInt("LoginType", -1));
        assertEquals(0, EDevice.doGetLoginType());
        assertEquals(dfw.getPackageName(), lastBroadcast("com.dordetorSDK.SDK_LOGIN_SUCCESS").getPackage());
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("&ea=馬上玩登入成功")));

        // After logout the type drops back to -1. A second guest login stores LoginType 3 rather
        // than 0 and sends the same guid, so the saved guest account is reused.
        EDevice.doSdkLogout();
        assertEquals(-1, EDevice.doGetLoginType());
        playNow();
        assertEquals(3, prefs.getInt("LoginType", -1));
        assertEquals(guid, ShadowSdkHelper.logins.get(1).get(0));
    }

    @Test
    public void refusedLoginShowsItsReasonAndReachesOnError() throws Exception {
        playNow();
        EDevice.doSdkLogout();
        // Overwriting the saved token makes the next guest login send credentials the server
        // refuses, so the refusal path runs for an account that did log in once.
        prefs.edit().putString("Token_0", "stale").commit();

        sdk_login login = openLogin();
        login.findViewById(R.id.btnSDKLogin).performClick();

        assertEquals("帳號或密碼錯誤", dialogMessage());
        await(() -> ShadowLog.getLogsForTag("Rich9").stream().anyMatch(l -> l.msg.equals("login false帳號或密碼錯誤")));
        // Still one recorded login, because the refused attempt adds nothing, and the button is
        // enabled again for a retry.
        assertEquals(1, ShadowSdkHelper.logins.size());
        assertTrue(login.findViewById(R.id.btnSDKLogin).isEnabled());
    }

    @Test
    public void facebookLoginLogsInTheFacebookAccount() throws Exception {
        sdk_login login = openLogin();
        login.findViewById(R.id.btnFBLogin).performClick();
        // The email is typed into the Facebook screen and its result handed back to the login
        // activity, which then finishes the login without another press.
        facebook(login, "player@example.com");
        await(login::isFinishing);

        assertEquals(4, prefs.getInt("LoginType", -1));
        assertEquals("player@example.com", prefs.getString("FBEmail", ""));
        assertEquals(prefs.getString("FBID", ""), prefs.getString("SGAccID", ""));
        assertEquals(prefs.getString("Guid", ""), ShadowSdkHelper.logins.get(0).get(0));
        // Facebook logins store LoginType 4 in preferences while doGetLoginType reports 2, so the
        // stored and reported values differ.
        assertEquals(2, EDevice.doGetLoginType());
    }

    @Test
    public void facebookCancelAndErrorShowTheirDialogs() throws Exception {
        sdk_login login = openLogin();
        login.findViewById(R.id.btnFBLogin).performClick();
        facebook(login, null);
        assertEquals("取消", dialogMessage());
        assertTrue(login.findViewById(R.id.btnFBLogin).isEnabled());

        login.findViewById(R.id.btnFBLogin).performClick();
        // An empty email makes the Facebook screen return an error, which the login screen shows
        // after the same fixed prefix as other errors.
        facebook(login, "");
        assertEquals("錯誤:An email is needed to log in.", dialogMessage());

        login.findViewById(R.id.btnFBLogin).performClick();
        facebook(login, "player@example.com");
        // Logging out right after the result invalidates the access token before the login screen
        // uses it, which yields the invalid-token dialog.
        LoginManager.getInstance().logOut();
        assertEquals("錯誤:The access token is no longer valid.", dialogMessage());
        assertTrue(login.findViewById(R.id.btnFBLogin).isEnabled());
        assertTrue(ShadowSdkHelper.logins.isEmpty());
    }

    @Test
    public void loginStyleHidesOneButton() {
        // Style "1" hides the guest button and "2" hides the Facebook button; each call starts a
        // new login activity, picked up with next.
        dfw.msoftstarCoreKit.sdk_login("1");
        sdk_login fbOnly = next(dfw, sdk_login.class);
        assertEquals(View.INVISIBLE, fbOnly.findViewById(R.id.btnSDKLogin).getVisibility());
        assertEquals(View.VISIBLE, fbOnly.findViewById(R.id.btnFBLogin).getVisibility());

        dfw.msoftstarCoreKit.sdk_login("2");
        sdk_login playOnly = next(dfw, sdk_login.class);
        assertEquals(View.INVISIBLE, playOnly.findViewById(R.id.btnFBLogin).getVisibility());
        assertEquals(View.VISIBLE, playOnly.findViewById(R.id.btnSDKLogin).getVisibility());
    }

    @Test
    public void loginScreenLogsInByItselfAfterASuccessfulLogin() throws Exception {
        playNow();
        sdk_login again = openLogin();
        // No button is pressed: after an earlier successful login the screen logs in again by
        // itself with the same guid and finishes.
        await(again::isFinishing);
        assertEquals(2, ShadowSdkHelper.logins.size());
        assertEquals(ShadowSdkHelper.logins.get(0).get(0), ShadowSdkHelper.logins.get(1).get(0));
    }

    @Test
    public void serverIdIsLoggedAndShowsInTheServerList() throws Exception {
        playNow();
        EDevice.setServerID("2");
        // Waiting for the game log's completion line ensures the server id was sent before the
        // list is requested, which is why the list can report LastServerID 2.
        await(() -> ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.startsWith("doGameLog Completed:{\"auth\":\"1\"")));
        List<String> lists = new ArrayList<String>();
        dfw.msoftstarCoreKit.setOnGetServerListEvent(lists::add);
        dfw.msoftstarCoreKit.getServerList();
        await(() -> !lists.isEmpty());
        assertTrue(lists.get(0), lists.get(0).contains("\"LastServerID\":\"2\""));
        JSONObject list = new JSONObject(lists.get(0)).getJSONObject("desc");
        assertEquals(3, list.getJSONArray("List").length());
    }

    @Test
    public void facebookAppIdComesFromTheServerOrErrorForAnUnknownGame() throws Exception {
        dfw.msoftstarCoreKit.doGetFBAppID();
        await(() -> "FB_APP_NAC".equals(dordetorCoreKit.APP_FB_ID));
        await(() -> lastFbAppIdBroadcast() != null);
        assertEquals("FB_APP_NAC", lastFbAppIdBroadcast());

        // A kit made for an unknown game code broadcasts "ERROR" but leaves the static APP_FB_ID
        // at its earlier value.
        new dordetorCoreKit(dfw, "XYZ_G").doGetFBAppID();
        await(() -> "ERROR".equals(lastFbAppIdBroadcast()));
        assertNotEquals("ERROR", dordetorCoreKit.APP_FB_ID);
    }

    private static String lastFbAppIdBroadcast() {
        return lastBroadcast("com.dordetorSDK.GET_FBAPP_ID", "ID");
    }
}
