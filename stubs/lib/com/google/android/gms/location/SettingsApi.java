// Stand-in for Google Play services' SettingsApi (not served here): location is usable when the
// platform LocationManager has the gps or the network provider enabled; otherwise the answer
// asks for a resolution, which opens the system location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            protected LocationSettingsResult produce() {
                LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                // Priority is ignored: network alone passes even a high-accuracy request, unlike
                // Play services.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS, null));
                }
                return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        "Location is turned off", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            }
        };
    }
}
