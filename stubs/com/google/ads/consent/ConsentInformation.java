// Stand-in for the Google ads consent SDK's ConsentInformation (not served: Google's consent service)
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent information without Google's consent service: an update always succeeds with status
 * UNKNOWN (on the main thread), and there are no ad providers.
 */
public final class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // publisherIds is ignored here, while the SDK sends the ids to its consent service and can
        // report a failure.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }

    public synchronized List<AdProvider> getAdProviders() {
        return new ArrayList<>();
    }
}
