package com.netease.DFW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.common.lib.EDevice;
import com.facebook.FacebookSdk;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
