// Stand-in for Google Maps' LatLngBounds (not served here): the callers only pass it (as null) to
// GeoDataApi.getAutocompletePredictions, so it has no members.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private LatLngBounds() {
    }
}
