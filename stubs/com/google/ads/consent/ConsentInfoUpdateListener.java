// Stand-in for the Google ads consent SDK's ConsentInfoUpdateListener (not served: Google's consent service)
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
