/*
 * Checks saved preferences from the main screen and, when onboarding is unfinished, launches
 * StartupActivity through the activity's finish-on-cancel launcher. Nothing happens when all
 * checks pass.
 */
package app.ui.callbacks;

import android.content.Intent;


import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.StartupActivity;

import app.prironor.api.AdsConsentManager;
import app.mapdb.AppPreferences;

public final class StartupRedirectRunnable implements Runnable {
    public final MainActivity2 activity;

    public StartupRedirectRunnable(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
    }

    @Override
    public final void run() {
        MainActivity2 activity = this.activity;
        boolean showTutorial = AppPreferences.isShowTutorial(activity);
        boolean privacyPolicyAccepted = AppPreferences.isPrivacyPolicyAccepted(activity);
        Boolean personalisedAdsConsent = AppPreferences.getPersonalisedAdsConsent(activity);
        // Go through the startup flow while onboarding or the ads consent is still pending
        if (showTutorial || !privacyPolicyAccepted || personalisedAdsConsent == null && !AdsConsentManager.getInstance(activity).isPremium()) {
            activity.getFinishOnCancelLauncher().launch(new Intent(activity, StartupActivity.class), null);
        }
    }
}
