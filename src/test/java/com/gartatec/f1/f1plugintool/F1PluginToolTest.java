/*
 * Robolectric tests for F1PluginTool against shadowed system services. Each test starts
 * GameMainActivity, creates the tool and calls Init, then feeds fake device state through shadows
 * and checks what the tool returns, starts or broadcasts. The class loads once per sandbox, so its
 * signal listener and the captured telephony service are shared by the tests;
 * startsAsTheFirstActivity gets a sandbox of its own so that the class loads afresh.
 */
package com.gartatec.f1.f1plugintool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.gartatec.f6.aarxy.GameMainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVMRuntime;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class F1PluginToolTest {
    /** The telephony service that F1PluginTool's static block listens to: the game activity's when the class loads. */
    private static TelephonyManager listened;
    private Activity game;

    /** As the engine does: the game activity runs, then the plug-in is created with new and Init is called. */
    private F1PluginTool plugin() {
        // setup takes the activity through create, start and resume, and it must be running before
        // the next line reads UnityPlayer.currentActivity.
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // Captured only on the first call, which matches the listener bound once when the class
        // loads; later tests reuse it.
        if (listened == null) listened = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        F1PluginTool tool = new F1PluginTool();
        // Every test depends on Init returning true.
        assertTrue(tool.Init());
        return tool;
    }

    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void callUnitySendsToTheObjectAndMethodSet() {
        F1PluginTool tool = plugin();
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The send is checked through standard output, and the finally block restores the real
        // stream even when a call throws.
        System.setOut(new PrintStream(out, true));
        try {
            tool.UnityFunc("Obj", "OnInfo");
            tool.CallUnity("hello");
        } finally {
            System.setOut(stdout);
        }
        // The object and method set by UnityFunc go with the CallUnity message, in that order and
        // with the message last.
        assertEquals("UnitySendMessage Obj OnInfo hello\n", out.toString());
    }

    @Test
    public void deviceFacts() {
        F1PluginTool tool = plugin();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 shifted left 30 bits is 4 × 1,073,741,824 = 4,294,967,296 bytes, and GetRomSpace is
        // expected to return this total memory.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        assertEquals(Build.MODEL, tool.GetMobilePhoneMode());
        assertEquals(Build.HARDWARE, tool.GetCpuInfo());
        assertEquals(Build.VERSION.RELEASE, tool.getAndroidVersion());
        assertEquals(4L << 30, tool.GetRomSpace());
        // 60 Hz is the refresh rate that the Robolectric display reports by default.
        assertEquals(60f, tool.GetRefreshRate(), 0f);
        assertEquals(1, tool.getVersionCode(game));
        ShadowVMRuntime.setIs64Bit(true);
        assertTrue(tool.is64Bit());
        ShadowVMRuntime.setIs64Bit(false);
        assertFalse(tool.is64Bit());
        File[] zones = new File("/sys/class/thermal/").listFiles((dir, name) -> name.matches("thermal_zone[0-9]+"));
        String temp = tool.GetCpuTemp();
        // The expected value depends on the host: with no thermal zone files the tool must answer
        // "Unknow", otherwise it may give a number or "Unknow".
        assertTrue(temp, zones == null || zones.length == 0 ? temp.equals("Unknow") : temp.matches("Unknow|[0-9.]+"));
    }

    @Test
    public void wifiSignalLevelsByRssiAndZeroWhenNotConnected() {
        F1PluginTool tool = plugin();
        // No wifi connection is set up yet, so the level is 0.
        assertEquals(0, tool.getWifiSignal());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) game.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Pairs of rssi and expected level: -40 and -50 give 4, -51 and -70 give 3, -75 to -100
        // give 2, and -101 gives 0.
        int[][] bands = {{-40, 4}, {-50, 4}, {-51, 3}, {-70, 3}, {-75, 2}, {-90, 2}, {-100, 2}, {-101, 0}};
        for (int[] band : bands) {
            shadowOf(info).setRssi(band[0]);
            assertEquals("rssi " + band[0], band[1], tool.getWifiSignal());
        }
    }

    @Test
    public void lteLevelFollowsSignalStrengthChanges() {
        plugin();
        // The shadow passes the new strength to registered listeners, so the tool's class-level
        // listener records level 3.
        shadowOf(listened).setSignalStrength(new SignalStrength() {
            @Override
            public int getLteLevel() {
                return 3;
            }
        });
        // A second, fresh instance reads the same level, so the level is held for the class, not
        // for each instance.
        assertEquals(3, new F1PluginTool().getLteLevel());
    }

    /** Started as the first activity, before any game activity: the class loads with no current activity. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own, where the class is not loaded yet
    public void startsAsTheFirstActivityAndFollowsTheSignal() {
        UnityPlayer.currentActivity = null;
        // Here the tool is itself the activity, so the telephony service it watches is its own.
        F1PluginTool tool = Robolectric.buildActivity(F1PluginTool.class).setup().get();
        shadowOf(tool.getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength() {
            @Override
            public int getLteLevel() {
                return 2;
            }
        });
        assertEquals(2, tool.getLteLevel());
    }

    @Test
    public void isRunningMatchesServicesThenProcesses() {
        F1PluginTool tool = plugin();
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.push", "com.push.PushService");
        // One running service, com.push.PushService, and one process, com.other.remote.
        shadowOf(am).setServices(Collections.singletonList(service));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.other.remote";
        shadowOf(am).setProcesses(Arrays.asList(process));

        // The flag chooses an exact match when true and a substring match when false, for service
        // class names and process names alike.
        assertTrue(tool.IsRunning("com.push.PushService", true));
        assertTrue(tool.IsRunning("PushService", false));
        assertFalse(tool.IsRunning("PushService", true));
        assertTrue(tool.IsRunning("com.other.remote", true));
        assertTrue(tool.IsRunning("remote", false));
        assertFalse(tool.IsRunning("remote", true));
    }

    @Test
    public void clipboardTextRoundTrips() {
        F1PluginTool tool = plugin();
        // An empty clipboard reads as "" rather than null.
        assertEquals("", tool.GetBoardText());
        tool.SetBoardText("invite-42");
        assertEquals("invite-42", tool.GetBoardText());
    }

    @Test
    public void directoriesAndAssetPrefixes() {
        F1PluginTool tool = plugin();
        File dir = new File(game.getFilesDir(), "a/b/c");
        // Creates the missing parents too, three levels here.
        tool.createDirectoryIfNeeded(dir.getPath());
        assertTrue(dir.isDirectory());
        // A path under assets/DataAndroid with jit matches, while another folder or an empty
        // string does not.
        assertTrue(tool.isStartWithStr("assets/DataAndroid/jit64/lib.so"));
        assertFalse(tool.isStartWithStr("assets/Other/jit"));
        assertFalse(tool.isStartWithStr(""));
    }

    @Test
    public void installApkAsksForPermissionOrInstallsAtOnce() throws Exception {
        F1PluginTool tool = plugin();
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // A file that does not exist starts nothing.
        tool.InstallApk(new File(game.getFilesDir(), "missing.apk").getPath());
        assertNull(nextStarted());
        File own = new File(game.getFilesDir(), "update.apk");
        own.createNewFile();
        tool.InstallApk(own.getPath());
        // A file in the app's files directory, with install permission granted, is shared as a
        // content URI and installed at once.
        assertEquals("content", nextStarted().getData().getScheme());

        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        apk.createNewFile();
        // With the permission revoked, the tool asks for it before installing.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        tool.InstallApk(apk.getPath());
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        // 321 is the request code the tool uses, and the onActivityResult call below has to send
        // it back.
        assertEquals(321, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());

        // An OK result for 321 resumes the pending install with a VIEW intent through the file
        // provider.
        tool.onActivityResult(321, Activity.RESULT_OK, null);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.gartatec.f6.aarxy.fileProvider", view.getData().getAuthority());
    }

    @Test
    public void choiceVideoAsksForStorageThenOpensThePicker() {
        F1PluginTool tool = plugin();
        tool.ChoiceVideo();
        // 200 is the request code of the storage permission that the tool asks for first.
        assertEquals(200, shadowOf(game).getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        while (!Intent.ACTION_PICK.equals(picker.intent.getAction())) picker = shadowOf(game).getNextStartedActivityForResult();
        // 66 is the request code of the video picker.
        assertEquals(66, picker.requestCode);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
    }

    @Test
    public void refreshAlbumScansTheCameraFile() {
        F1PluginTool tool = plugin();
        // An empty file name broadcasts nothing.
        tool.refreshAlbum("", "");
        assertTrue(shadowOf(game.getApplication()).getBroadcastIntents().isEmpty());
        tool.refreshAlbum("", "clip.mp4");
        Intent scan = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // With the first argument empty, the scanned file lies in DCIM/Camera under external
        // storage.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", "clip.mp4")), scan.getData());
    }

    /** The media store's videos, as the device's media provider would list them. */
    public static class Videos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Two columns, display name and path; every query returns both rows, whatever its
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{"intro.mp4", "/sdcard/Movies/intro.mp4"});
            cursor.addRow(new Object[]{"clip.mp4", "/sdcard/DCIM/Camera/clip.mp4"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void isExistsFindsTheVideoByDisplayName() {
        F1PluginTool tool = plugin();
        // Registered under the media store authority, so the tool's query reaches this fake.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        // The lookup matches on display name and returns the DATA path, and no match gives "".
        assertEquals("/sdcard/DCIM/Camera/clip.mp4", tool.isExists("clip.mp4"));
        assertEquals("", tool.isExists("none.mp4"));
    }

    @Test
    public void setVibratorVibratesForTheTimeGiven() {
        F1PluginTool tool = plugin();
        tool.setVibrator(120);
        // The shadow vibrator records the last requested duration, in milliseconds.
        assertEquals(120, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
