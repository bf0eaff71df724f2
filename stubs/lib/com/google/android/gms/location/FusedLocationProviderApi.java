// Stand-in for Google Play services' FusedLocationProviderApi (not served here): the last known
// location and location updates of the platform LocationManager's gps and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location latest = null;
        // Without any location permission every provider throws and is skipped, so this stub
        // returns null, whereas Play services throws SecurityException.
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            } catch (SecurityException e) {
                // Only coarse location granted: the gps provider is skipped.
            }
        }
        return latest;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = locationManager(client);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        registered.put(listener, platformListener);
        for (String provider : locationManager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || (provider.equals(LocationManager.GPS_PROVIDER) && request.wantsGps())) {
                try {
                    locationManager.requestLocationUpdates(provider, request.getMinTime(), 0f, platformListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // Only coarse location granted: updates come from the network provider.
                }
            }
        }
        // This stub reports SUCCESS even when no provider accepted the listener, whereas Play
        // services throws SecurityException when no location permission is granted.
        return statusResult();
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = registered.remove(listener);
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
        return statusResult();
    }

    private LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private PendingResult<Status> statusResult() {
        return new PendingResult<Status>() {
            @Override
            protected Status produce() {
                return new Status(CommonStatusCodes.SUCCESS, null);
            }
        };
    }
}
