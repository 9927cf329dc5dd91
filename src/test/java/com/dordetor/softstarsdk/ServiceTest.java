/*
 * Robolectric tests of the customer-service screen sdk_service, opened through
 * DordeTorLogin.OpenService from a logged-in game. They cover sending reports, reading and
 * replying to tickets in the history list, Facebook binding, and cancel and logout. One helper
 * fills and sends the report form. Another loads the history by clicking its button and waiting
 * for the list adapter to signal a change. A third expands the first ticket to reach the reply
 * button of its last message. PlatformServer answers and closes tickets between history loads, so
 * a test can change a ticket's state from outside the screen.
 */
package com.dordetor.softstarsdk;

import static com.netease.DFW.Game.await;
import static com.netease.DFW.Game.dialogMessage;
import static com.netease.DFW.Game.facebook;
import static com.netease.DFW.Game.launchLoggedIn;
import static com.netease.DFW.Game.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.common.lib.EDevice;
import com.dordetor.platform.PlatformServer;
import com.koushikdutta.ion.Ion;
import com.netease.DFW.DFW;
import com.netease.rich9.DordeTorLogin;
import com.velmerex.mrm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private DFW dfw;
    private SharedPreferences prefs;

    @Before
    public void loggedIn() throws Exception {
        dfw = launchLoggedIn();
        prefs = dfw.getSharedPreferences("Preference", 0);
    }

    private sdk_service open() {
        // next waits for and returns the sdk_service activity that this call starts.
        DordeTorLogin.OpenService();
        return next(dfw, sdk_service.class);
    }

    /**
     * Returns the dialog text shown after sending, such as the success message or the
     * empty-subject warning.
     */
    private String report(sdk_service service, String subject, String content) throws Exception {
        service.findViewById(R.id.btnNewPost).performClick();
        ((EditText) service.findViewById(R.id.edTitle)).setText(subject);
        ((EditText) service.findViewById(R.id.edContent)).setText(content);
        service.findViewById(R.id.btnSend).performClick();
        return dialogMessage();
    }

    private ExpandableListView history(sdk_service service, int tickets) throws Exception {
        ExpandableListView list = service.findViewById(R.id.laptop_list);
        // A one-element array lets the anonymous observer set a flag that this method then reads.
        boolean[] loaded = new boolean[1];
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        };
        // Registering before the click means a change fired during the load is not missed.
        // Unregistering afterwards keeps later loads from touching this flag.
        list.getExpandableListAdapter().registerDataSetObserver(observer);
        service.findViewById(R.id.btnHistory).performClick();
        await(() -> loaded[0]);
        list.getExpandableListAdapter().unregisterDataSetObserver(observer);
        assertEquals(tickets, list.getExpandableListAdapter().getGroupCount());
        return list;
    }

    /** Expands the first ticket and gives the reply button of its last message. */
    private Button lastReplyButton(ExpandableListView list, int messages) throws Exception {
        // Collapsing first makes sure an expand actually happens even when the group was already
        // open.
        list.collapseGroup(0);
        list.expandGroup(0);
        await(() -> list.getExpandableListAdapter().getChildrenCount(0) == messages);
        // Builds the last message's child view directly from the adapter, so its reply button can
        // be read without laying out the list.
        View child = list.getExpandableListAdapter().getChildView(0, messages - 1, true, null, new FrameLayout(list.getContext()));
        return child.findViewById(R.id.btnReply);
    }

    @Test
    public void reportShowsInHistoryWithItsMessages() throws Exception {
        sdk_service service = open();
        assertTrue(report(service, "卡關", "第三關打不過").startsWith("回報成功"));
        // An empty subject is refused with "please enter a subject".
        assertEquals("請輸入主旨", report(service, "", "沒有主旨"));

        ExpandableListView list = history(service, 1);
        assertEquals("卡關", list.getExpandableListAdapter().getGroup(0));
        // A ticket holding one message and no answer hides its reply button; the group shows the
        // subject and the first child the content.
        assertEquals(View.INVISIBLE, lastReplyButton(list, 1).getVisibility());
        assertEquals("第三關打不過", list.getExpandableListAdapter().getChild(0, 0));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("&cd=SDKService Start")));
    }

    @Test
    public void reportThatCannotBeSentShowsAnErrorAndKeepsTheDraft() throws Exception {
        sdk_service service = open();
        // Routing secure requests to a closed local port makes the send fail; the finally block
        // removes the proxy so later requests in the test go through.
        Ion.getDefault(service).configure().proxySecure("127.0.0.1", 1);
        try {
            assertTrue(report(service, "卡關", "第三關打不過").startsWith("錯誤:"));
        } finally {
            Ion.getDefault(service).configure().disableSecureProxy();
        }
        assertEquals("卡關", ((EditText) service.findViewById(R.id.edTitle)).getText().toString());
        assertEquals("第三關打不過", ((EditText) service.findViewById(R.id.edContent)).getText().toString());
    }

    @Test
    public void openTicketTakesRepliesAndAClosedOneDoesNot() throws Exception {
        sdk_service service = open();
        // The success message carries the ticket number; removing every non-digit leaves only that
        // number, so text whose only digits are 17 gives 17.
        String nid = report(service, "儲值", "沒收到").replaceAll("\\D", "");
        // Passing false keeps the ticket open for replies; the later call with true closes it.
        PlatformServer.answerTicket(nid, "請提供訂單", false);

        ExpandableListView list = history(service, 1);
        Button reply = lastReplyButton(list, 2);
        assertEquals("繼續回覆", reply.getText().toString());
        // Reusing message 0's view for the last message checks that the adapter sets the reply
        // button's visibility on reuse instead of keeping the old value.
        View recycled = list.getExpandableListAdapter().getChildView(0, 0, false, null, new FrameLayout(list.getContext()));
        list.getExpandableListAdapter().getChildView(0, 1, true, recycled, new FrameLayout(list.getContext()));
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.btnReply).getVisibility());
        reply.performClick();
        // The reply dialog's view is the text field; a positive answer sends it, and the reply
        // becomes the third message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("訂單 O1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("回覆成功", dialogMessage());
        lastReplyButton(list, 3);
        assertEquals("訂單 O1", list.getExpandableListAdapter().getChild(0, 2));

        PlatformServer.answerTicket(nid, "已補發", true);
        list = history(service, 1);
        reply = lastReplyButton(list, 4);
        assertEquals("已經回覆", reply.getText().toString());
        // On a closed ticket the button reads "already replied", and clicking it opens no new
        // dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        reply.performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void facebookBindingIsStoredAndHidesTheBindButton() throws Exception {
        sdk_service service = open();
        assertEquals(View.VISIBLE, service.findViewById(R.id.btnFBSetup).getVisibility());
        service.findViewById(R.id.btnFBSetup).performClick();
        service.findViewById(R.id.btnFBS).performClick();
        // facebook() completes a Facebook login for the given address. Binding stores AccWSGFlag 1
        // and copies FBID into SGAccID. The bind button stays hidden when the screen is reopened.
        facebook(service, "binder@example.com");

        assertEquals("Facebook綁定成功", dialogMessage());
        assertEquals("1", prefs.getString("AccWSGFlag", ""));
        assertEquals(prefs.getString("FBID", "-"), prefs.getString("SGAccID", ""));
        assertEquals(View.INVISIBLE, service.findViewById(R.id.btnFBSetup).getVisibility());
        assertEquals(View.INVISIBLE, open().findViewById(R.id.btnFBSetup).getVisibility());
    }

    @Test
    public void facebookAccountBoundElsewhereIsRefused() throws Exception {
        sdk_service service = open();
        service.findViewById(R.id.btnFBS).performClick();
        facebook(service, "taken@example.com");
        // The first account binds this address; its dialog is read here but not checked.
        dialogMessage();

        // Logging out, clearing the preferences and logging in again gives a fresh login, which
        // must be refused the address already bound.
        EDevice.doSdkLogout();
        prefs.edit().clear().commit();
        loggedIn();
        sdk_service other = open();
        other.findViewById(R.id.btnFBS).performClick();
        facebook(other, "taken@example.com");
        assertEquals("此Facebook帳號已綁定其他帳號", dialogMessage());
        assertEquals("0", prefs.getString("AccWSGFlag", ""));
    }

    @Test
    public void logoutAndCancelCloseTheScreen() {
        sdk_service service = open();
        // Cancel only closes the screen and keeps SDK_LOGIN. Logout also clears it, and the login
        // type becomes -1.
        service.findViewById(R.id.btnCancel).performClick();
        assertTrue(service.isFinishing());
        assertTrue(prefs.getBoolean("SDK_LOGIN", false));

        sdk_service again = open();
        again.findViewById(R.id.btnLogout).performClick();
        assertTrue(again.isFinishing());
        assertFalse(prefs.getBoolean("SDK_LOGIN", true));
        assertEquals(-1, EDevice.doGetLoginType());
    }
}
