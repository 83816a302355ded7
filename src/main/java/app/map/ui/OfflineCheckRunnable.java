/*
 * Shows the ad banner when no personalised-ads consent has been stored for the activity.
 */
package app.map.ui;

import app.mapdb.AppPreferences;

import app.prironor.api.AdsConsentManager;

/**
 * Calls showAdBanner when the consent manager does not allow ad requests.
 */
public final class OfflineCheckRunnable implements Runnable {
    public final AdBannerController owner;

    public OfflineCheckRunnable(AdBannerController adBannerController) {
        this.owner = adBannerController;
    }

    @Override
    public final void run() {
        AdBannerController adBannerController = this.owner;
        // Only a null consent value leads to the banner; any stored value, whatever it is, leaves
        // it unchanged.
        if (AppPreferences.getPersonalisedAdsConsent(adBannerController.activity) == null) {
            adBannerController.showAdBanner();
        }
    }
}
