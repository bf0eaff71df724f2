// Stand-in for Google Places' PlaceBuffer (not served here): the places of one
// GeoDataApi.getPlaceById call, with the call's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    public Status getStatus() {
        return status;
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
        places.clear();
    }

    // Geocoder results carry no third-party attributions.
    public CharSequence getAttributions() {
        return null;
    }
}
