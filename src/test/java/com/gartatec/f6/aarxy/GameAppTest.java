/*
 * Robolectric tests that run the splash activity and the game activity through their lifecycles
 * and check what they do: what they log, which activity they start, what the UnityPlayer calls
 * print to standard output, and what savePhoto writes through the content resolver. Each test
 * captures System.out before it runs and restores it afterwards, so the printed UnitySendMessage
 * lines can be compared exactly. Time moves only through MainLoop.advance, which steps the main
 * looper frame by frame, so the splash is checked at fixed moments. The save tests fake the
 * storage permission, the rationale dialog and the SDK level to reach each saving path.
 */
package com.gartatec.f6.aarxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.excelliance.lbsdk.LebianSdk;
import com.gartatec.f1.f1plugintool.F1PluginToolTest;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    /**
     * Collects everything printed during a test; it is a per-instance field, so every test starts
     * with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so restoreOutput can put back the real stream; otherwise later test classes would print
     * into a dead buffer.
     */
    private final PrintStream stdout = System.out;

    @Before
    public void captureOutput() {
        // Autoflush is on, so each println reaches the buffer at once and out.toString() is
        // current when it is asserted.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    private static void idle(long ms) {
        MainLoop.advance(ms);
    }

    /**
     * Pops the next intent the application was asked to start, so each call consumes it; returns
     * null when nothing new was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Matches a substring of any message logged under the tag, not the whole message.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Launcher, splash, then the game activity from the intent that the splash started. */
    private static GameMainActivity game() {
        Robolectric.buildActivity(GameLogoActivity.class).setup();
        // The splash test shows the game intent appears between 6800 and 7200 ms, so 8000 ms is
        // enough for both logos and their fades to finish.
        idle(8000);
        // Builds the game activity from the splash's own intent, so it sees the same extras and
        // component as on a device.
        return Robolectric.buildActivity(GameMainActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void splashShowsBothLogosInTurnThenOpensTheGame() {
        // With the choreographer paused, fade animations only advance through the 16 ms steps in
        // MainLoop.advance, which makes the timing checks below repeatable.
        ShadowChoreographer.setPaused(true);
        GameLogoActivity logo = Robolectric.buildActivity(GameLogoActivity.class).setup().get();
        assertTrue(logged("GameLogoActivity", "splash_logo1.png"));
        // The clock stands at 3300 ms here, still before the second logo is shown.
        idle(3300);
        assertFalse(logged("GameLogoActivity", "splash_logo2.png"));
        // At 3700 ms the second logo has been loaded, so the switch happens between 3300 and 3700
        // ms.
        idle(400);
        assertTrue(logged("GameLogoActivity", "splash_logo2.png"));
        // At 6800 ms the game has not been started yet.
        idle(3100);
        assertNull(nextStarted());
        // At 7200 ms the splash has started the game, and it finishes itself in the same step.
        idle(400);
        assertEquals(GameMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void splashClosedDuringAFadeOpensNothing() {
        ShadowChoreographer.setPaused(true);
        ActivityController<GameLogoActivity> splash = Robolectric.buildActivity(GameLogoActivity.class).setup();
        // At 300 ms the first logo is still fading in when the activity is torn down.
        idle(300);
        splash.pause().stop().destroy();
        // Running another 8000 ms proves that no timer or animation callback left over from the
        // destroyed splash still starts the game.
        idle(8000);
        assertNull(nextStarted());
    }

    @Test
    public void splashIsSkippedWhenNotTaskRoot() {
        ActivityController<GameLogoActivity> controller = Robolectric.buildActivity(GameLogoActivity.class);
        // Must be set before create, because the task-root check happens in onCreate.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        // The game is started during create itself, with no clock advance, so the splash is
        // skipped entirely.
        assertEquals(GameMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void logoThatCannotBeOpenedIsSkipped() throws Exception {
        ActivityController<GameLogoActivity> controller = Robolectric.buildActivity(GameLogoActivity.class);
        // splashImages is private, so reflection adds an entry before setup reads the list.
        Field images = GameLogoActivity.class.getDeclaredField("splashImages");
        images.setAccessible(true);
        ((List<String>) images.get(controller.get())).add("missing.png");
        controller.setup();
        // The failed image is reported in the log, yet the first logo is still shown, so one bad
        // entry does not stop the splash.
        assertTrue(logged("GameLogoActivity", "Load splash image failed"));
        assertTrue(logged("GameLogoActivity", "splash_logo1.png"));
    }

    @Test
    public void gameActivityStartsUnderTheEngine() {
        GameMainActivity game = game();
        // The game activity is expected to register itself as UnityPlayer.currentActivity and to
        // hand its application to LebianSdk.privacyChecked while starting.
        assertSame(game, UnityPlayer.currentActivity);
        assertSame(game.getApplication(), LebianSdk.privacyChecked);
        assertTrue(logged(Utils.TAG, "[GameMainActivity] onCreate"));
        assertTrue(logged(Utils.TAG, "[GameMainActivity] onResume"));
    }

    @Test
    public void gameCallsSendCallbacksAndAnswer() {
        GameMainActivity game = game();
        game.GetAArFlag();
        game.sendCallBack("OnLogout", null);
        // GetAArFlag prints a SetSDKOpType 1 message, and a null argument to sendCallBack is
        // printed as an empty string after the name.
        assertEquals("UnitySendMessage (sdk_callback) SetSDKOpType 1\nUnitySendMessage (sdk_callback) OnLogout \n", out.toString());
        // The channel code equals the package name.
        assertEquals("com.gartatec.f6.aarxy", game.getChannelCode());
        assertFalse(game.initCallbackStartGame());
        game.sdkRoleInfoUpdate("{\"roleId\":\"7\"}");
        assertTrue(logged(Utils.TAG, "sdkRoleInfoUpdate, json = {\"roleId\":\"7\"}"));
    }

    private ByteArrayOutputStream expectSave(GameMainActivity game) {
        ShadowContentResolver resolver = shadowOf(game.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The content resolver shadow returns this row URI for the first insert, so the bytes
        // savePhoto copies into it land in saved.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        return saved;
    }

    @Test
    public void savePhotoCopiesTheImageIntoDcim() throws Exception {
        GameMainActivity game = game();
        File photo = new File(game.getFilesDir(), "shot.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // With the permission already granted, savePhoto saves at once and returns true.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream saved = expectSave(game);

        assertTrue(game.savePhoto(photo.getPath(), "shot.png"));
        assertArrayEquals(new byte[]{1, 2, 3}, saved.toByteArray());
        ContentValues values = shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // On this SDK level the image goes to the media store under RELATIVE_PATH DCIM, named by
        // the second argument.
        assertEquals("DCIM", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // An empty source path is refused and returns false.
        assertFalse(game.savePhoto("", "empty.png"));
    }

    @Test
    public void savePhotoRationaleDialogSavesOnOkAndNothingOnCancel() throws Exception {
        GameMainActivity game = game();
        File photo = new File(game.getFilesDir(), "shot.png");
        Files.write(photo.toPath(), new byte[]{4, 5});
        // Making the rationale show means savePhoto opens a dialog and returns false instead of
        // saving.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ByteArrayOutputStream saved = expectSave(game);

        assertFalse(game.savePhoto(photo.getPath(), "shot.png"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle(0) only runs what the click posted; no clock time passes.
        idle(0);
        // Cancel leaves the media store untouched.
        assertTrue(shadowOf(game.getContentResolver()).getInsertStatements().isEmpty());

        assertFalse(game.savePhoto(photo.getPath(), "shot.png"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // OK saves the file even though no permission was granted here.
        assertArrayEquals(new byte[]{4, 5}, saved.toByteArray());
        // Only one line was printed in the whole test, so cancelling sent no callback to the game.
        assertEquals("UnitySendMessage (sdk_callback) OnSavePhotoSuccess \n", out.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savePhotoOnAnOlderDeviceWaitsForTheGrantAndRegistersTheWrittenFile() throws Exception {
        // This test runs with native graphics, so the bitmap below is really encoded and the
        // saving code can decode it.
        GameMainActivity game = game();
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be Android 9 to reach the file-path saving branch; SDK_INT is static, so the
        // finally block must restore it or later tests would run as Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            File photo = new File(game.getFilesDir(), "shot.png");
            try (FileOutputStream png = new FileOutputStream(photo)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            // On this path the copy is expected at DCIM/Camera under external storage, using the
            // given name.
            File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg");
            // Only DCIM is created here; Camera is not.
            saved.getParentFile().getParentFile().mkdirs();
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            // The rationale dialog appears first, and savePhoto returns false while waiting.
            assertFalse(game.savePhoto(photo.getPath(), "shot.jpg"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            // Pressing OK without the permission only asks for it, so nothing is written yet.
            assertFalse(saved.exists());

            shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The media store of a device before Android 10, which takes a file's path.
            Robolectric.setupContentProvider(F1PluginToolTest.Videos.class, MediaStore.AUTHORITY);
            // The arrays are empty; the save goes ahead because the permission is now granted and
            // the request code matches.
            game.onRequestPermissionsResult(DyMediaHelper.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, new String[0], new int[0]);
            assertTrue(saved.exists());
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(game.getContentResolver()).getInsertStatements();
            assertEquals(1, inserts.size());
            // Exactly one row is inserted, and its DATA column holds the full path of the written
            // file.
            assertEquals(saved.getPath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
            assertEquals("UnitySendMessage (sdk_callback) OnSavePhotoSuccess \n", out.toString());

            // Overwrites the source with bytes that are not an image.
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            // With the permission already granted, the save now fails only because the source
            // cannot be read as an image, and returns false.
            assertFalse(game.savePhoto(photo.getPath(), "broken.jpg"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
