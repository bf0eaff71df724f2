/*
 * Returns the app's private SharedPreferences file under one fixed name, so every caller reads and
 * writes the same store.
 */
package module.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String PREF_NAME = "pelvitor_pref";

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
