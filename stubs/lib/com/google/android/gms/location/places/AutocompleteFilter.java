// Stand-in for Google Places' AutocompleteFilter (not served here): restricts the stand-in
// Geocoder lookups to one country (ISO code) when one is set. Place types are not told apart by
// the Geocoder, so the type filter is accepted and not kept.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_REGIONS = 4;

    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public static class Builder {

        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
