// Stand-in for Google Places' PlaceAutocomplete (not served here): the intent for the stand-in
// address picker (PlaceAutocompleteActivity) and the reading of its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_COUNTRY = "country";
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_LATITUDE = "latitude";
    private static final String EXTRA_LONGITUDE = "longitude";
    private static final String EXTRA_STATUS_CODE = "status_code";
    private static final String EXTRA_STATUS_MESSAGE = "status_message";

    /**
     * The context is ignored. The real result carries a place id, a name and other fields, but
     * this Place holds only the picked address text. Its coordinates are null when the picked
     * address had none (no latitude extra).
     */
    public static Place getPlace(Context context, Intent intent) {
        LatLng latLng = null;
        if (intent.hasExtra(EXTRA_LATITUDE)) {
            latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        }
        return new Place(intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    static Intent placeResult(Place place) {
        Intent intent = new Intent().putExtra(EXTRA_ADDRESS, place.getAddress().toString());
        if (place.getLatLng() != null) {
            intent.putExtra(EXTRA_LATITUDE, place.getLatLng().latitude);
            intent.putExtra(EXTRA_LONGITUDE, place.getLatLng().longitude);
        }
        return intent;
    }

    static Intent statusResult(int statusCode, String message) {
        return new Intent().putExtra(EXTRA_STATUS_CODE, statusCode).putExtra(EXTRA_STATUS_MESSAGE, message);
    }

    // Both modes open the same full-screen picker.
    public static class IntentBuilder {

        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        // The stand-in picker is always there, so neither exception is thrown.
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (filter != null) {
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            return intent;
        }
    }
}
