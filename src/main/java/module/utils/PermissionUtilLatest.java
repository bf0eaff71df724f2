/*
 * Runs the runtime permission flow one permission at a time. requestPermission records in
 * preferences that the permission was asked for, then starts the system request. When its result
 * is passed to onRequestPermissionsResult, the stored listener is called once for each permission.
 * isPermanentlyDisabled combines that record with the system's rationale check, and
 * openPermissionSettings opens the app's details screen so the user can grant the permission
 * there.
 */
package module.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for one runtime permission at a time and reports the answer to the listener set last.
 */
public class PermissionUtilLatest {

    public static final int REQUEST_CODE_PERMISSION = 1010;
    /**
     * Prefix of each preference key, so each permission gets its own key: the prefix followed by
     * the permission name.
     */
    private static final String PREF_ASKED = "PERMISSION_ASKED_";
    /**
     * There is a single static listener, so setting a new one replaces the old one, and the
     * listener stays referenced until it is replaced.
     */
    private static PermissionListener permissionListener;

    public interface PermissionListener {
        void onPermissionGranted(String permission);

        void onPermissionDenied(String permission);
    }

    public static void setPermissionListener(PermissionListener listener) {
        permissionListener = listener;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True once the permission was asked for and refused with "don't ask again": the system then
     * shows no rationale and answers a new request with a denial at once.
     */
    public static boolean isPermanentlyDisabled(Activity activity, String permission) {
        // The asked flag matters because the rationale check is also false before the first
        // request. Without the flag, a permission that was never asked for would look refused for
        // good.
        return PreferenceUtil.getPref(activity).getBoolean(PREF_ASKED + permission, false)
                && !hasPermission(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermission(Activity activity, String permission) {
        // The flag is stored before the request starts, so it is set even if the user never
        // answers.
        PreferenceUtil.getPref(activity).edit().putBoolean(PREF_ASKED + permission, true).apply();
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_PERMISSION);
    }

    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that carry another request code, or that arrive when no listener is set, are
        // dropped.
        if (requestCode != REQUEST_CODE_PERMISSION || permissionListener == null) {
            return;
        }
        // The loop is bounded by both arrays, so an empty result, as with an interrupted request,
        // calls nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionListener.onPermissionGranted(permissions[i]);
            } else {
                permissionListener.onPermissionDenied(permissions[i]);
            }
        }
    }
}
