// Stand-in for the what3words on-device SDK's IEngine (not served: proprietary engine and word data)
package com.what3words.javasdk;

import java.util.List;

/** A what3words engine. The stand-in has none to offer: W3wEngines reports it not available. */
public interface IEngine {
    Optional<String> convertTo3WA(Coordinates coordinates, String language);

    List<Suggestion> autosuggest(String input, AutosuggestOptions options);

    Optional<Coordinates> convertToCoordinates(String threeWordAddress);
}
