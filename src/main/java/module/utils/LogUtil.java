/*
 * Sends debug and error messages to the Android log under one fixed tag, so all of them can be
 * filtered together.
 */
package module.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Pelvitor";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
