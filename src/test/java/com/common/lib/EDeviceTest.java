/*
 * Robolectric tests for EDevice and for the calls the game reaches through DordeTorLogin, the core
 * kit and the engine bridge. They cover analytics, sharing, device identifiers, network type, URL
 * and phone intents, camera and gallery cropping, picture paths and script-error reports. Each
 * test starts from the launched DFW activity with mounted external storage, a fixed ANDROID_ID and
 * a local media provider. Many checks match text in ShadowLog under a tag, so they depend on the
 * exact messages the code under test writes.
 */
package com.common.lib;

import static com.netease.DFW.Game.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.netease.DFW.DFW;
import com.netease.rich9.DordeTorLogin;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EDeviceTest {
    private DFW dfw;

    @Before
    public void start() throws Exception {
        // launch() comes from the shared Game helper; the tests read the intents this instance
        // starts through its shadow.
        dfw = launch();
        // Mounted storage is what lets openCamera and openGallery return 1; the gallery test
        // unmounts it to get -1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // deviceInfoAndIdentifiers expects exactly this value from getUDID and at the end of
        // getDeviceInfo.
        Settings.Secure.putString(dfw.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Registers MediaScanner under the media store authority, so MediaStore calls made during
        // the tests reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The device's media store, which Robolectric lacks: it gives a scanned file a content URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + arg.hashCode()));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The remaining operations do nothing: query and insert return null, and delete and
            // update report zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static boolean logged(String tag, String text) {
        // True when any message logged under the tag contains the text; substring matching lets a
        // check ignore the fields around it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) dfw.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network, which is how the tests model being offline.
        // For mobile types, the subtype carries the radio class, such as NETWORK_TYPE_LTE.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void analyticsGoThroughTheGamesTracker() {
        dfw.msoftstarCoreKit.setGAscreenName(dfw, "Lobby");
        // The expected text is the tail of the logged hit map, so it checks the tracker's fixed
        // parameters together with the screen name.
        assertTrue(logged("Tracker", "&tid=UA-00000000-4, &exr=true, &aip=false, &aat=true, &cd=Lobby, &t=screenview}"));
        // Each of the four-, three- and two-argument forms logs only what it was given: 3 appears
        // as &ev=3, and the shorter forms drop &ev and then &el.
        dfw.msoftstarCoreKit.setGAevent(dfw, "battle", "win", "boss", 3);
        assertTrue(logged("Tracker", "&t=event, &ec=battle, &ea=win, &el=boss, &ev=3}"));
        dfw.msoftstarCoreKit.setGAevent(dfw, "battle", "lose", "boss");
        assertTrue(logged("Tracker", "&t=event, &ec=battle, &ea=lose, &el=boss}"));
        dfw.msoftstarCoreKit.setGAevent(dfw, "shop", "open");
        assertTrue(logged("Tracker", "&t=event, &ec=shop, &ea=open}"));
        dfw.msoftstarCoreKit.trackFBLevel("12");
        assertTrue(logged("AppEventsLogger", "logEvent fb_mobile_level_achieved fb_level=12"));
    }

    @Test
    public void shareOpenUrlAndObbPath() throws Exception {
        File pic = new File(dfw.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // An 8x4 PNG is written so the share log can report the decoded size.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EDevice.doShareFB(pic.getPath());
        assertTrue(logged("ShareDialog", "DFW shares photo 8x4"));

        DordeTorLogin.OpenUrl();
        Intent page = shadowOf(dfw).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("www.facebook.com", page.getData().getHost());

        // The path is the OBB directory plus main.<versionCode>.<package>.obb, with version code 1
        // under this test build.
        assertEquals(dfw.getObbDir().getPath() + "/main.1.com.netease.DFW.obb", DordeTorLogin.GetObbPath());
    }

    @Test
    public void deviceInfoAndIdentifiers() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        EDevice.setGPUInfo("Adreno 540");
        String info = EDevice.getDeviceInfo();
        // The GPU string set just before must directly precede the os_name field, and the udid
        // field must close the info string.
        assertTrue(info, info.contains("#Adreno 540\", \"os_name\": \"android\""));
        assertTrue(info, info.contains("\"network\": \"wifi\", "));
        assertTrue(info, info.endsWith("\"udid\": \"9774d56d682e549c\""));
        assertEquals("9774d56d682e549c", EDevice.getUDID());

        TelephonyManager tm = (TelephonyManager) dfw.getSystemService(Context.TELEPHONY_SERVICE);
        // With no device id set on the TelephonyManager shadow, getIMEI gives fifteen zeros; once
        // an id is set, that id is returned.
        assertEquals("000000000000000", EDevice.getIMEI());
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("466920123456789");
        assertEquals("356938035643809", EDevice.getIMEI());
        assertEquals("466920123456789", EDevice.getIMSI());
        assertEquals(android.os.Build.MODEL, EDevice.getDeviceName());
        // getVersion returns the runner's SDK level as text, 35 here.
        assertEquals("35", EDevice.getVersion());
        assertEquals(android.os.Build.BRAND, EDevice.getCompanyName());
        assertEquals(((android.net.wifi.WifiManager) dfw.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(),
                EDevice.getMacAddress());
    }

    @Test
    public void networkTypeAndAvailability() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(EDevice.NETTYPE_WIFI, EDevice.getNetworkType());
        assertTrue(EDevice.isNetworkAvailable());
        // Mobile subtypes map to generations: EDGE gives NETTYPE_2G, HSPA+ gives NETTYPE_3G and
        // LTE gives NETTYPE_4G.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(EDevice.NETTYPE_2G, EDevice.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP);
        assertEquals(EDevice.NETTYPE_3G, EDevice.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(EDevice.NETTYPE_4G, EDevice.getNetworkType());
        // getDeviceInfo is expected to label this LTE connection 3g, so its labels do not follow
        // getNetworkType one to one.
        assertTrue(EDevice.getDeviceInfo().contains("\"network\": \"3g\", "));
        network(-1, 0);
        // With no active network, the type is 0, availability is false and the info string says
        // none.
        assertEquals(0, EDevice.getNetworkType());
        assertEquals(false, EDevice.isNetworkAvailable());
        assertTrue(EDevice.getDeviceInfo().contains("\"network\": \"none\", "));
    }

    @Test
    public void openUrlAndCallNumberIgnoreEmptyInput() {
        // Empty input must start nothing. A URL becomes a VIEW intent's data, and a number becomes
        // an ACTION_CALL to tel:<number>.
        EDevice.openURL("");
        EDevice.callNumber("");
        assertNull(shadowOf(dfw).getNextStartedActivity());
        EDevice.openURL("http://example.com/news");
        assertEquals(Uri.parse("http://example.com/news"), shadowOf(dfw).getNextStartedActivity().getData());
        EDevice.callNumber("0223456789");
        Intent call = shadowOf(dfw).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0223456789", call.getDataString());
    }

    /** Crops what the camera or gallery gave, and returns the crop request. */
    private Intent crop(int resultCode, Intent data) {
        // Answers the pending camera or gallery request, after which EDevice must start a crop
        // under PHOTORESULT. That crop exists only once the first result is received, so the order
        // is fixed. Answering the crop with RESULT_OK and idling the main looper lets the chosen
        // path reach Lua before the caller checks the logs.
        ShadowActivity.IntentForResult request = shadowOf(dfw).getNextStartedActivityForResult();
        shadowOf(dfw).receiveResult(request.intent, resultCode, data);
        ShadowActivity.IntentForResult crop = shadowOf(dfw).getNextStartedActivityForResult();
        assertEquals(EDevice.PHOTORESULT, crop.requestCode);
        shadowOf(dfw).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        return crop.intent;
    }

    @Test
    public void cameraPhotoIsCroppedAndHandedToLua() {
        // openCamera returns 1 when it starts the capture; aspect 3:4 and output 300x400 must
        // reach the crop intent unchanged.
        assertEquals(1, EDevice.openCamera(EDevice.SAVE_PRIVATE_CACHE, 3, 4, 300, 400, "head.jpg"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(dfw).peekNextStartedActivityForResult().intent.getAction());

        Intent crop = crop(Activity.RESULT_OK, null);
        // The camera writes to a fixed cache file, cc_cameraCache.jpg, which becomes the crop
        // input; the crop output is the caller's name in the same folder.
        assertEquals(EDevice.getPicPath(EDevice.SAVE_PRIVATE_CACHE, "cc_cameraCache.jpg"), crop.getData().getPath());
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertEquals(4, crop.getIntExtra("aspectY", 0));
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(400, crop.getIntExtra("outputY", 0));
        String path = EDevice.getPicPath(EDevice.SAVE_PRIVATE_CACHE, "head.jpg");
        assertEquals(path, ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Lua receives the crop output path.
        assertTrue(logged("Cocos2dxLuaJavaBridge", "onImageChooseCallback(" + path + ")"));
    }

    @Test
    public void galleryPhotoIsCroppedAndHandedToLua() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        assertEquals(1, EDevice.openGallery(EDevice.SAVE_INTERNAL, 1, 1, 128, 128, "icon.jpg"));
        assertEquals(Intent.ACTION_PICK, shadowOf(dfw).peekNextStartedActivityForResult().intent.getAction());
        Intent crop = crop(Activity.RESULT_OK, new Intent().setData(picked));
        // A gallery result's data URI is passed to the crop as is.
        assertEquals(picked, crop.getData());
        // SAVE_INTERNAL maps to files/res, then /pics; the path is compared exactly as built, with
        // the two slashes.
        String path = dfw.getFilesDir().getAbsolutePath() + "/res//pics/icon.jpg";
        assertEquals(path, EDevice.getPicPath(EDevice.SAVE_INTERNAL, "icon.jpg"));
        assertTrue(logged("Cocos2dxLuaJavaBridge", "onImageChooseCallback(" + path + ")"));

        // Without mounted external storage, both pickers return -1 and start nothing, even for
        // SAVE_INTERNAL.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(-1, EDevice.openGallery(EDevice.SAVE_INTERNAL, 1, 1, 128, 128, "icon.jpg"));
        assertEquals(-1, EDevice.openCamera(EDevice.SAVE_INTERNAL, 1, 1, 128, 128, "icon.jpg"));
        assertNull(shadowOf(dfw).getNextStartedActivityForResult());
    }

    @Test
    public void picPathForEachSaveFolder() {
        // Each save folder appends /pics/<name> to its base: public Pictures, external files or
        // external cache. The cache case also creates the pics folder, and an unknown folder code
        // such as 9 gives an empty string.
        assertTrue(EDevice.getPicPath(EDevice.SAVE_PUBLIC_PICTURE, "a.jpg").endsWith("/" + Environment.DIRECTORY_PICTURES + "/pics/a.jpg"));
        assertEquals(dfw.getExternalFilesDir(null).getPath() + "/pics/a.jpg", EDevice.getPicPath(EDevice.SAVE_PRIVATE_FILES, "a.jpg"));
        assertEquals(dfw.getExternalCacheDir().getPath() + "/pics/a.jpg", EDevice.getPicPath(EDevice.SAVE_PRIVATE_CACHE, "a.jpg"));
        assertTrue(new File(dfw.getExternalCacheDir(), "pics").isDirectory());
        assertEquals("", EDevice.getPicPath(9, "a.jpg"));
    }

    @Test
    public void scriptDumpIsPostedByTheCrashHandler() {
        // The crash handler posts the dump as an identify parameter plus a text file named after
        // it; size 15 is the byte length of "stack traceback".
        EDevice.postLuaScriptDump("main.lua:42", "stack traceback");
        assertTrue(logged("AndroidCrashHandler",
                "postScriptError params={identify=main.lua:42} file=main.lua:42.script type=text/plain size=15"));
    }
}
