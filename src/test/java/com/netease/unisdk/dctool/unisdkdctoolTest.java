/*
 * Checks two static entry points of the data-collection tool: the network type string built from
 * the active NetworkInfo, and the delivery of upload ids from a worker thread to a listener.
 * typeOn installs a connected NetworkInfo with the chosen type, subtype and names, then reads the
 * tool's answer back. The second test calls the callback three times off the main thread and
 * expects the repeated id dropped and each call to run on the main looper.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class unisdkdctoolTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String typeOn(int type, int subtype, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        // NetworkInfo offers no public setters for these names, so its fields are written by
        // reflection.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return unisdkdctool.ntGetNetworktype();
    }

    @Test
    public void networkTypeIsWifiOrTheMobileGeneration() {
        unisdkdctool.ntInitConfigOfdctool(activity, null);
        assertEquals("wifi", typeOn(ConnectivityManager.TYPE_WIFI, 0, "WIFI", ""));
        assertEquals("2G", typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, "MOBILE", "GPRS"));
        assertEquals("3G", typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA, "MOBILE", "HSDPA"));
        assertEquals("4G", typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE"));
        // The raw subtype 17, named TD-SCDMA here, is expected to map to 3G, like HSDPA.
        assertEquals("3G", typeOn(ConnectivityManager.TYPE_MOBILE, 17, "MOBILE", "TD-SCDMA"));
        assertEquals("NR", typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "MOBILE", "NR"));
    }

    @Test
    public void eachNewUploadIdReachesTheListenerOnceOnTheUiThread() throws Exception {
        List<String> ids = new ArrayList<String>();
        unisdkdctool.ntInitConfigOfdctool(activity, id -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            ids.add(id);
        });
        Thread tool = new Thread(() -> {
            unisdkdctool.OnToolCallback("up-1");
            unisdkdctool.OnToolCallback("up-1");
            unisdkdctool.OnToolCallback("up-2");
        });
        tool.start();
        tool.join();
        // Listener calls are posted to the main looper, so ids appear only after it is idled; the
        // repeated up-1 arrives once.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("up-1", "up-2"), ids);
    }
}
