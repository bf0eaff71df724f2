// Stand-in for Google Play services' LocationSettingsRequest (not served here): the requests
// whose settings SettingsApi checks. The stand-in check only needs one enabled provider, so the
// requests themselves are not kept.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
