// Stand-in for the Google Mobile Ads SDK's AdView (not served: needs Google's ad service)
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner ad view. There is no ad service, so loadAd never gets an ad: the view stays empty and
 * its listener's onAdLoaded is not called.
 */
public final class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** No ad service: nothing is loaded. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
        adListener = null;
    }
}
