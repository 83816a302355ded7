// Stand-in for the what3words on-device SDK's AutosuggestOptions (not served: proprietary engine and word data)
package com.what3words.javasdk;

/** Options of an autosuggest call: the point the suggestions are biased toward. */
public final class AutosuggestOptions {
    public final Coordinates focus;

    private AutosuggestOptions(Coordinates focus) {
        this.focus = focus;
    }

    public static AutosuggestOptions focus(Coordinates focus) {
        return new AutosuggestOptions(focus);
    }
}
