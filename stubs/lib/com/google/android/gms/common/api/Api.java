// Stand-in for Google Play services' Api (not served here): the API a GoogleApiClient is built
// with (LocationServices.API, Places.GEO_DATA_API). The stand-in client serves every API, so only
// the token is needed.
package com.google.android.gms.common.api;

public final class Api {
}
