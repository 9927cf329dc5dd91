package com.netease.DFW;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.EDevice;
import com.dordetor.platform.PlatformServer;
import com.dordetor.softstarsdk.sdk_login;
import com.facebook.FacebookActivity;
import com.koushikdutta.ion.Ion;
import com.velmerex.mrm.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: the game started as its host starts it, and the screens it opens. */
public final class Game {
    public static DFW launch() throws Exception {
        PlatformServer.start();
        // A targetSdk 22 app holds its manifest's permissions from installation on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(DFW.class).setup().get();
    }

    /** The game started, with a guest logged in through the login screen. */
    public static DFW launchLoggedIn() throws Exception {
        DFW dfw = launch();
        EDevice.doSdkLogin();
        sdk_login login = next(dfw, sdk_login.class);
        login.findViewById(R.id.btnSDKLogin).performClick();
        await(login::isFinishing);
        return dfw;
    }

    /** The extra of the last broadcast sent with this action, or null. */
    public static String lastBroadcast(String action, String extra) {
        Intent sent = lastBroadcast(action);
        return sent == null ? null : sent.getStringExtra(extra);
    }

    /** The last broadcast sent with this action, or null. */
    public static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds, as answers from the network arrive. Each
     * round also wakes Ion's network thread, which can miss a wakeup and sleep through a queued
     * request until its next timer.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> { });
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Dialog lastRead;

    /** The message of a new dialog on screen, once one shows; then its button is pressed. */
    public static String dialogMessage() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != lastRead
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        lastRead = dialog;
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        for (int which : new int[] { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
            if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                dialog.getButton(which).performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        return message;
    }

    /**
     * Answers the Facebook login screen that the activity opened: logs in with the email, or
     * cancels when it is null.
     */
    public static void facebook(Activity from, String email) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) fb.findViewById(android.R.id.content)).getChildAt(0);
        if (email == null) {
            form.getChildAt(2).performClick();
        } else {
            ((EditText) form.getChildAt(0)).setText(email);
            form.getChildAt(1).performClick();
        }
        shadowOf(from).receiveResult(request.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
    }
}
