// Stand-in for Google Play services' LocationSettingsStates (not served here): the callers only
// take it from the result, so it has no members.
package com.google.android.gms.location;

public class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
