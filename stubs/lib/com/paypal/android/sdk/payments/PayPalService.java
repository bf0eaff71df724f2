// Stand-in for the PayPal Android SDK's PayPalService (billing, not served here): the callers start
// it with their configuration; the stand-in has no PayPal to talk to, so it only exists.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
