// Stand-in for Google Play services' GoogleApiClient (not served here): connects at once (the
// stand-in APIs run on the device itself) and reports onConnected on the main looper. An
// auto-managed client connects when built and follows its activity's start and stop until
// stopAutoManage.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application.ActivityLifecycleCallbacks autoManager;
    private boolean connecting, connected;

    private final Runnable finishConnect = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            // Here the connection completes on the next main-looper turn without reaching any
            // service, so it never fails and onConnectionSuspended is never called, unlike Play
            // services, where connecting can fail or be suspended.
            handler.post(finishConnect);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(finishConnect);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * This stub only unregisters the lifecycle callbacks and leaves the client connected, whereas
     * Play services' stopAutoManage also disconnects the client.
     */
    public void stopAutoManage(FragmentActivity activity) {
        if (autoManager != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(autoManager);
            autoManager = null;
        }
    }

    private void autoManage(final FragmentActivity managed) {
        autoManager = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (activity == managed) {
                    connect();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == managed) {
                    disconnect();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == managed) {
                    stopAutoManage(managed);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };
        managed.getApplication().registerActivityLifecycleCallbacks(autoManager);
        connect();
    }

    public static class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity managedActivity;

        public Builder(Context context) {
            this.context = context;
        }

        // Every stand-in API is served by any client, so the API needs no record.
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        // The stand-in client never fails to connect, so failure listeners are never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * This stub ignores clientId and listener; in Play services the id tells apart several
         * auto-managed clients of one activity, and the listener receives unresolvable connection
         * failures.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            managedActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, callbacks);
            if (managedActivity != null) {
                client.autoManage(managedActivity);
            }
            return client;
        }
    }
}
