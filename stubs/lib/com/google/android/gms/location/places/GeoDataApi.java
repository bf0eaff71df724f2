// Stand-in for Google Places' GeoDataApi (not served here): suggestions and place details come
// from the platform Geocoder (getFromLocationName) for the typed text or the place id, which is
// the address text. All lookups share one Geocoder per application (getGeocoder).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeoDataApi {

    private static final int MAX_RESULTS = 5;

    private static Context geocoderContext;
    private static Geocoder geocoder;

    GeoDataApi() {
    }

    // The bounds are not used: the callers pass none.
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client, final String query,
                                                                                  LatLngBounds bounds, final AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer produce() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    String country = filter == null ? null : filter.getCountry();
                    for (Place place : findPlaces(client.getContext(), query, country, MAX_RESULTS)) {
                        predictions.add(new AutocompletePrediction(place.getAddress().toString()));
                    }
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.ERROR, e.getMessage()), predictions);
                }
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS, null), predictions);
            }
        };
    }

    /**
     * Unlike the real getPlaceById, which takes any number of ids and looks them up in Google's
     * place data, this takes one id, geocodes it as address text and returns at most one place.
     * When the Geocoder finds nothing, the status is ERROR and the buffer is empty.
     */
    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String placeId) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer produce() {
                List<Place> places;
                try {
                    places = findPlaces(client.getContext(), placeId, null, 1);
                } catch (IOException e) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, e.getMessage()), new ArrayList<Place>());
                }
                if (places.isEmpty()) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "No place for " + placeId), places);
                }
                return new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS, null), places);
            }
        };
    }

    /**
     * Places for the text, as the platform Geocoder finds them. A country (ISO code) drops the
     * addresses known to be elsewhere.
     */
    public static List<Place> findPlaces(Context context, String query, String country, int maxResults) throws IOException {
        List<Place> places = new ArrayList<>();
        for (Address address : geocode(context, query, maxResults)) {
            // The Places country filter keeps only results in that country. Here an address whose
            // country code the Geocoder left null is kept, so results from other countries can
            // still come through.
            if (country != null && !country.isEmpty() && address.getCountryCode() != null
                    && !country.equalsIgnoreCase(address.getCountryCode())) {
                continue;
            }
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            String text = lines.isEmpty() ? address.getFeatureName() : TextUtils.join(", ", lines);
            if (text == null) {
                text = query;
            }
            LatLng latLng = address.hasLatitude() && address.hasLongitude()
                    ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
            places.add(new Place(text, latLng));
        }
        return places;
    }

    /**
     * The one Geocoder that every lookup of the application uses (so a test can give it answers).
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context application = context.getApplicationContext();
        if (geocoder == null || geocoderContext != application) {
            geocoderContext = application;
            geocoder = new Geocoder(application);
        }
        return geocoder;
    }

    private static List<Address> geocode(Context context, String query, int maxResults) throws IOException {
        Geocoder geocoder = getGeocoder(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            List<Address> addresses = geocoder.getFromLocationName(query, maxResults);
            return addresses == null ? new ArrayList<Address>() : addresses;
        }
        final CountDownLatch answered = new CountDownLatch(1);
        final List<Address> found = new ArrayList<>();
        final String[] error = new String[1];
        geocoder.getFromLocationName(query, maxResults, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                answered.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage == null ? "Geocoder error" : errorMessage;
                answered.countDown();
            }
        });
        try {
            if (!answered.await(30, TimeUnit.SECONDS)) {
                throw new IOException("Geocoder did not answer");
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException("Geocoder lookup interrupted");
        }
        if (error[0] != null) {
            throw new IOException(error[0]);
        }
        return found;
    }
}
