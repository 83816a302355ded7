// Stand-in for the what3words on-device SDK's Suggestion (not served: proprietary engine and word data)
package com.what3words.javasdk;

/** One autosuggest answer: the three-word address, the nearest place and its country code. */
public final class Suggestion {
    public final String threeWordAddress;
    public final Optional<String> nearestPlace;
    public final String countryCode;

    public Suggestion(String threeWordAddress, Optional<String> nearestPlace, String countryCode) {
        this.threeWordAddress = threeWordAddress;
        this.nearestPlace = nearestPlace;
        this.countryCode = countryCode;
    }
}
