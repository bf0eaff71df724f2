// Stand-in for Google Play services' GooglePlayServicesRepairableException (not served here):
// declared by PlaceAutocomplete.IntentBuilder.build; the stand-in services never need repair, so
// it is never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
