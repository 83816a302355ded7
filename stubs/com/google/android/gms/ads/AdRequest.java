// Stand-in for the Google Mobile Ads SDK's AdRequest (not served: needs Google's ad service)
package com.google.android.gms.ads;

/** A request for an ad. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
