// Stand-in for Google Play services' PendingResult (not served here): a result that the stand-in
// APIs produce when it is asked for, either on the main looper for a callback or on the caller's
// thread for await.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    protected abstract R produce();

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(produce());
            }
        });
    }

    // Lookups that can block (the Geocoder) bound their own wait, so the timeout is not needed.
    public R await(long time, TimeUnit unit) {
        return produce();
    }
}
