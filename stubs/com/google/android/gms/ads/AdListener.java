// Stand-in for the Google Mobile Ads SDK's AdListener (not served: needs Google's ad service)
package com.google.android.gms.ads;

/** Told about an ad view's ad. No ad is ever served here, so onAdLoaded is never called. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
