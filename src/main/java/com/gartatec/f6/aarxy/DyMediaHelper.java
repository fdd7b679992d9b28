/*
 * Copies an image file into the device's shared photo gallery and asks for storage permission
 * first when it is missing. savePhoto checks the write permission and then saves at once, requests
 * it directly, or first shows a rationale dialog. A save that must wait for the grant is kept in
 * pendingSave until the activity forwards the permission result to onRequestPermissionsResult.
 * savePhotoInternal does the write: from Android 10 it inserts a MediaStore row under DCIM and
 * copies the bytes in, and below that it re-encodes the image as JPEG into DCIM/Camera and
 * registers the file. Permission requests go through UnityPlayer.currentActivity, so a Unity
 * activity must be current when savePhoto runs.
 */
package com.gartatec.f6.aarxy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public class DyMediaHelper {

    private static final String TAG = DyMediaHelper.class.getSimpleName();
    /**
     * Sent with both storage permissions in one request. The grant result is delivered to the
     * activity's onRequestPermissionsResult, which hands it on to onRequestPermissionsResult here.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 101;

    /**
     * Called only after a save that waited for the rationale dialog or the permission's grant
     * succeeded.
     */
    public interface AsyncSavePhoto {
        void onSaved();
    }

    /**
     * The rationale AlertDialog is built on this context, so it must be able to show a window, as
     * the activity GameMainActivity passes in can.
     */
    private final Context context;
    /**
     * A save that waits for the storage permission's grant, below Android 10; null when none does.
     */
    private Runnable pendingSave;

    private DyMediaHelper(Context context) {
        this.context = context;
    }

    public static DyMediaHelper newInstance(Context context) {
        return new DyMediaHelper(context);
    }

    /**
     * The return value covers only a save done before this method returns. When the rationale
     * dialog is shown, or below Android 10 the permission is asked for, it returns false at once,
     * and success is reported only through callback, which may be null.
     */
    public boolean savePhoto(String path, String title, AsyncSavePhoto callback) {
        // Both permissions go out in one request, though only the write permission decides whether
        // a request is needed.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        Log.d(TAG, "[savePhoto] Start save photo on SDK[" + Build.VERSION.SDK_INT + "]");

        Log.d(TAG, "[savePhoto] Try check permission");
        // Read permission is not checked, so a granted write permission alone lets the save go
        // ahead.
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "[savePhoto] No permission, try get permission");
            // The platform returns false both on the first ask and after the user chose not to be
            // asked again, so in those cases the request goes out with no dialog.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d(TAG, "[savePhoto] No need to show rationale");
                return requestPermissionsThenSave(permissions, path, title, callback);
            }

            Log.d(TAG, "[savePhoto] Need to show rationale");
            // Not cancelable, so only a button closes the dialog; Cancel drops the save and the
            // callback is never called.
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage("Need external storage permission to save screenshot")
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        Log.d(TAG, "[savePhoto] Cancel clicked");
                    })
                    .setPositiveButton("OK", (dialog, which) -> {
                        // From Android 10 the result is the save that just ran, so the callback
                        // fires here; below that it is false and the pending save calls the
                        // callback later, so the callback fires at most once in either case.
                        boolean result = requestPermissionsThenSave(permissions, path, title, callback);
                        if (result && callback != null) {
                            callback.onSaved();
                        }
                    }).show();
            return false;
        }

        return savePhotoInternal(path, title);
    }

    /**
     * Below Android 10 the file write needs the permission, so the save waits for its grant;
     * from Android 10 the MediaStore insert needs none and the save runs now.
     */
    private boolean requestPermissionsThenSave(String[] permissions, String path, String title, AsyncSavePhoto callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Only one save can wait: a second request before the answer replaces the first one's
            // path, title and callback.
            pendingSave = () -> {
                if (savePhotoInternal(path, title) && callback != null) {
                    callback.onSaved();
                }
            };
        }
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        // From Android 10 the save runs right after the request is sent, without waiting for the
        // user's answer; below that the && short-circuits and no save runs here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && savePhotoInternal(path, title);
    }

    /**
     * Runs the save that waited for the permission once it is granted, and tells its callback.
     */
    public void onRequestPermissionsResult(int requestCode) {
        // The pending save is read and cleared before it runs, so a repeated result does nothing;
        // it is cleared even when the grant was refused, which drops that save.
        Runnable save = pendingSave;
        if (requestCode != READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE || save == null) {
            return;
        }
        pendingSave = null;
        // grantResults is not handed on, so the grant is read again from the platform.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            save.run();
        }
    }

    private boolean savePhotoInternal(String path, String title) {
        if (path == null || path.isEmpty()) {
            Log.d(TAG, "[savePhotoInternal] File path is empty");
            return false;
        }

        File file = new File(path);
        // The type comes from the source file's name, and that type is what the MediaStore entry
        // is given.
        String fileMimeType = getMimeType(file);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, fileMimeType);
            // RELATIVE_PATH exists only from Android 10, which is why it sits in this branch; the
            // image lands in the shared DCIM folder.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri == null) {
                Log.d(TAG, "[savePhotoInternal] Insert failed");
                return false;
            }

            try (FileInputStream inputStream = new FileInputStream(file);
                 OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream == null) {
                    Log.d(TAG, "[savePhotoInternal] Open output stream failed");
                    return false;
                }
                // android.os.FileUtils.copy is available only from Android 10, matching this
                // branch.
                FileUtils.copy(inputStream, outputStream);
            } catch (IOException e) {
                Log.d(TAG, "[savePhotoInternal] Copy failed, due to: " + e);
                // The row inserted above is deleted, so a failed copy leaves no empty gallery
                // entry behind.
                resolver.delete(uri, null, null);
                return false;
            }
        } else {
            // Decoding loads the whole image into memory; a file BitmapFactory cannot read yields
            // null and the save fails.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Log.d(TAG, "[savePhotoInternal] Decode failed");
                return false;
            }
            File appDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

            if (!appDir.exists()) {
                // mkdir creates only the last folder and its result is ignored; if the folder
                // still does not exist, the FileOutputStream below fails and is caught.
                appDir.mkdir();
            }

            // title is used as the file name exactly as given, and an existing file with that name
            // is overwritten.
            File fileTarget = new File(appDir, title);

            try (FileOutputStream fos = new FileOutputStream(fileTarget)) {
                // Always written as JPEG at quality 100, whatever the source format or the
                // extension in title.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "[savePhotoInternal] File not found, due to: " + e);
                return false;
            } catch (IOException e) {
                Log.d(TAG, "[savePhotoInternal] Write file failed, due to: " + e);
                return false;
            }

            // Registers the written file itself with the media store under title, with no copy.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, fileTarget.getAbsolutePath());
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Also asks the media scanner to index the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(fileTarget);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

        }

        Log.d(TAG, "[savePhotoInternal] Save photo success");

        return true;
    }

    /**
     * Based on the name's extension alone, not the file's bytes: a file named shot.png gives
     * image/png.
     */
    public static String getMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(file.getName());
    }

}
