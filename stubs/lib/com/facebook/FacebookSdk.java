// Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not served here): initialising
// only remembers the application, without calling Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
