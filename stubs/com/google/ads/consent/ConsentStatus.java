// Stand-in for the Google ads consent SDK's ConsentStatus (not served: Google's consent service)
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
