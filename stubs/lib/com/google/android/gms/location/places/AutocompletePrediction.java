// Stand-in for Google Places' AutocompletePrediction (not served here): one address suggested for
// the typed text. Its place id is the address itself, which GeoDataApi.getPlaceById looks up again.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String address;

    AutocompletePrediction(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return address;
    }

    // No part of the text is highlighted, so the style is not applied.
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return address;
    }
}
