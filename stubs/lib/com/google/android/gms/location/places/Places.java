// Stand-in for Google Places' Places (not served here): the Places API token and its geo data
// part, over the platform Geocoder.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api GEO_DATA_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
