/*
 * Checks and requests one runtime permission at a time. requestPermission returns at once when the
 * permission is already granted, and otherwise asks the system under REQUEST_CODE. The grant
 * result is then passed to handlePermissionResult, which reports anything other than a grant to
 * the callback. hasStoragePermission is a separate static check that covers external-storage read
 * access only.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission for the holiday replay: asks for one permission with request code
 * REQUEST_CODE (291) and hands a denial to the callback.
 */
public class PermissionUtils {

    /**
     * Every request made by requestPermission carries this code.
     */
    public static final int REQUEST_CODE = 291;

    public interface PermissionCallback {
        void onPermissionDenied(String permission);
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /**
     * A granted result does nothing, and with a null callback a denial is dropped silently.
     */
    public void handlePermissionResult(Activity activity, String permission, int grantResult, PermissionCallback callback) {
        if (grantResult != PackageManager.PERMISSION_GRANTED && callback != null) {
            callback.onPermissionDenied(permission);
        }
    }
}
