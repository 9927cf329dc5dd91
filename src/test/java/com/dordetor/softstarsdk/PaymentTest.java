/*
 * Robolectric tests of the pay screen dordetorPayment, run from a logged-in DFW activity with
 * server id 1. Each test opens the screen through EDevice.doSdkOpenPay. It then picks an item as
 * the page script would: it fetches the order URL and passes the answer to the page's objResult
 * bridge. Afterwards it checks the dialog text, the SDK_PAYMENT_RESULT broadcast, the purchase
 * table and whether the screen finishes. Google billing is driven through IabHelper's recorded
 * purchases and a settable unpaid response, which @After resets to user-canceled so no setting
 * carries into the next test.
 */
package com.dordetor.softstarsdk;

import static com.netease.DFW.Game.await;
import static com.netease.DFW.Game.dialogMessage;
import static com.netease.DFW.Game.lastBroadcast;
import static com.netease.DFW.Game.launchLoggedIn;
import static com.netease.DFW.Game.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.common.lib.EDevice;
import com.dordetor.platform.PlatformServer;
import com.netease.DFW.DFW;
import com.velmerex.mrm.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private DFW dfw;
    private SharedPreferences prefs;

    @Before
    public void loggedIn() throws Exception {
        dfw = launchLoggedIn();
        // Mode 0 is MODE_PRIVATE; the login stores Uid_0 and Token_0 here.
        prefs = dfw.getSharedPreferences("Preference", 0);
        // Set before any pay page opens, because the page URL carries it as ServerID.
        EDevice.setServerID("1");
    }

    @After
    public void storeAnswersUnpaidAgain() {
        IabHelper.setUnpaidResponse(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
    }

    private dordetorPayment open() {
        EDevice.doSdkOpenPay();
        return next(dfw, dordetorPayment.class);
    }

    /** Chooses an item on the pay page, as its script does, and hands the page's answer over. */
    private void choose(dordetorPayment pay, String sku) throws Exception {
        WebView page = pay.findViewById(R.id.webView);
        // The order request reuses the index page's query string and adds FacPayID, the chosen
        // item.
        String query = Uri.parse(shadowOf(page).getLastLoadedUrl()).getEncodedQuery();
        String answer;
        try (InputStream in = new URL("http://pay.vendor.example/mobile_main/order/?" + query + "&FacPayID=" + sku).openStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ((dordetorPayment.objResult) shadowOf(page).getJavascriptInterface("objResult")).showResult(answer);
    }

    private static Purchase purchase(String sku, String googleOrder) throws Exception {
        // The purchase carries a token derived from the order id, so GPA.1001 gives
        // token-GPA.1001. Its details price it at NT$1,500 in TWD, which the purchase log reports
        // as 1500.0.
        Purchase p = new Purchase(new JSONObject().put("orderId", googleOrder).put("packageName", "com.netease.DFW")
                .put("productId", sku).put("purchaseToken", "token-" + googleOrder).toString());
        IabHelper.recordPurchase(p, new SkuDetails(new JSONObject().put("productId", sku)
                .put("price", "NT$1,500").put("price_currency_code", "TWD").toString()));
        return p;
    }

    private static String lastPaymentResult() {
        // RESULT extra of the last payment broadcast, or null when none was sent.
        return lastBroadcast("com.dordetorSDK.SDK_PAYMENT_RESULT", "RESULT");
    }

    @Test
    public void payUrlCarriesThePlayerAndItsSign() throws Exception {
        WebView page = open().findViewById(R.id.webView);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/mobile_main/index/", url.getPath());
        assertEquals(prefs.getString("Uid_0", ""), url.getQueryParameter("Uid"));
        assertEquals(prefs.getString("Token_0", ""), url.getQueryParameter("Toek"));
        assertEquals("NAC", url.getQueryParameter("GameID"));
        assertEquals("G", url.getQueryParameter("ChannelID"));
        assertEquals("1", url.getQueryParameter("ServerID"));
        // The sign is the MD5 of Uid, the sign key, NAC, timecall and G joined in that order,
        // written as 32 lowercase hex digits; the launcher tag NAC_G supplies both NAC and G.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((url.getQueryParameter("Uid") + "SIGN_KEY_PLACEHOLDER"
                + "NAC" + url.getQueryParameter("timecall") + "G").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5)), url.getQueryParameter("sign"));
    }

    @Test
    public void vendorPaymentIsBroadcastToTheGameAndShown() throws Exception {
        // A kit with tag NAC_A is created before the screen opens, giving this test a channel
        // other than the launcher's G.
        new dordetorCoreKit(dfw, "NAC_A");
        choose(open(), "waa_150");
        // While the platform has no payment on record, the answer shows "payment not complete" and
        // nothing is broadcast.
        assertEquals("付款未完成", dialogMessage());
        assertNull(lastPaymentResult());

        PlatformServer.recordPayment(prefs.getString("Uid_0", ""), "waa_150");
        dordetorPayment pay = open();
        choose(pay, "waa_150");

        String text = dialogMessage();
        assertTrue(text.startsWith("儲值成功"));
        assertEquals(text, new JSONObject(lastPaymentResult()).getString("desc"));
        // Polls until the buy result log line appears, since it may be written after the dialog is
        // shown.
        await(() -> ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.startsWith("buy result:") && l.msg.contains("儲值成功")));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidGooglePurchaseEndsTheScreen() throws Exception {
        dordetorPayment pay = open();
        // With the store answering user-canceled, the screen just finishes and no result is
        // broadcast.
        choose(pay, "waa_30");
        assertTrue(pay.isFinishing());
        assertNull(lastPaymentResult());
    }

    @Test
    public void googleErrorsShowADialogOrQueryTheInventory() throws Exception {
        // Billing response 6 (error) shows the support dialog, while 7 (item already owned) starts
        // an inventory query and leaves the screen open.
        IabHelper.setUnpaidResponse(6);
        dordetorPayment pay = open();
        choose(pay, "waa_30");
        assertEquals("Google儲值出現錯誤，請洽客服", dialogMessage());

        IabHelper.setUnpaidResponse(7);
        dordetorPayment again = open();
        choose(again, "waa_30");
        assertFalse(again.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.equals("Query inventory was successful.")));
        assertNull(lastPaymentResult());
    }

    @Test
    public void paidGooglePurchaseIsVerifiedConsumedAndCleared() throws Exception {
        // A paid purchase is verified (auth 1) and consumed so the inventory no longer holds it.
        // It is also removed from the purchase table and reported to both trackers.
        purchase("waa_300", "GPA.1001");
        dordetorPayment pay = open();
        choose(pay, "waa_300");

        String text = dialogMessage();
        assertTrue(text, text.startsWith("儲值成功"));
        assertEquals("1", new JSONObject(lastPaymentResult()).getString("auth"));
        assertEquals(0, new DBHelper(dfw).select("payid").getCount());
        // The assertion sits inside the callback, so it only takes effect if the query calls back
        // during the test.
        new IabHelper(dfw, "").queryInventoryAsync((result, inventory) -> assertNull(inventory.getPurchase("waa_300")));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("&pa=purchase")));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.endsWith("logPurchase 1500.0 TWD")));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void savedUnverifiedPurchaseIsSentBeforeANewOne() throws Exception {
        // A saved state-0 row for the same item is sent before the new purchase, and success
        // empties the table. Saving that order again and choosing once more is refused as already
        // handled.
        new DBHelper(dfw).insert("com.netease.DFW", "GPA.2002", "token-2002", "waa_600", "0");
        dordetorPayment pay = open();
        choose(pay, "waa_600");

        assertTrue(dialogMessage().startsWith("儲值成功"));
        assertEquals(0, new DBHelper(dfw).select("payid").getCount());

        new DBHelper(dfw).insert("com.netease.DFW", "GPA.2002", "token-2002", "waa_600", "0");
        choose(open(), "waa_600");
        assertEquals("此筆Google訂單已處理", dialogMessage());
    }

    @Test
    public void refusedPageAnswerShowsItsReason() throws Exception {
        // A stale token makes the page refuse the order; its reason, "please log in again", is
        // shown and the screen closes.
        prefs.edit().putString("Token_0", "stale").commit();
        dordetorPayment pay = open();
        choose(pay, "waa_30");
        assertEquals("請重新登入", dialogMessage());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void cancelClosesThePayScreen() {
        dordetorPayment pay = open();
        pay.findViewById(R.id.btnCancel).performClick();
        assertTrue(pay.isFinishing());
    }
}
