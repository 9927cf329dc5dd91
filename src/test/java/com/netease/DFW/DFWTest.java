/*
 * Launches the game activity under Robolectric through Game.launch and checks what its startup
 * leaves behind: the static activity references, the Cocos2d-x writable path, the SDK kit object,
 * a stored version string and the Facebook application id. The second test holds the API level at
 * 32 during launch. It then checks that every registered receiver whose first action starts with
 * the SDK prefix carries the package-scoped not-exported permission, and that a login-error
 * broadcast sent by the app still reaches the kit's login listener.
 */
package com.netease.DFW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.common.lib.EDevice;
import com.dordetor.softstarsdk.dordetorCoreKit;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DFWTest {
    @Test
    public void launchHandsTheActivityOnAndCreatesTheSdk() throws Exception {
        DFW dfw = Game.launch();

        assertSame(dfw, DFW.s_rich9);
        assertSame(dfw, EDevice.s_Activity);
        assertEquals(dfw.getFilesDir().getAbsolutePath(), Cocos2dxHelper.getCocos2dxWritablePath());
        assertNotNull(dfw.msoftstarCoreKit);
        assertEquals("Ver:1.10.0_2016/04/21",
                dfw.getSharedPreferences("Preference", 0).getString("Version", ""));
        assertEquals("YOUR_FB_APP_ID_NAC", FacebookSdk.getApplicationId());
    }

    @Test
    public void belowApi33TheSdkReceiverTakesOnlyTheAppsOwnBroadcasts() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is restored in the finally block, so a failed launch cannot leave API level 32
        // in place for later tests in the same sandbox.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        DFW dfw;
        try {
            dfw = Game.launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        String permission = dfw.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        for (ShadowApplication.Wrapper receiver : shadowOf(dfw.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.getAction(0).startsWith("com.dordetorSDK.")) {
                assertEquals(permission, receiver.broadcastPermission);
            }
        }
        List<String> errors = new ArrayList<String>();
        dfw.msoftstarCoreKit.setOnLoginEvent(new dordetorCoreKit.OnLoginEvent() {
            public void onSuccess(String guid, String token) {
            }

            public void onError(String desc) {
                errors.add(desc);
            }
        });
        dfw.sendBroadcast(new Intent("com.dordetorSDK.SDK_LOGIN_ERROR").putExtra("desc", "refused"));
        // Broadcasts are delivered on the main looper, so the listener sees the error only after
        // the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("refused"), errors);
    }
}
