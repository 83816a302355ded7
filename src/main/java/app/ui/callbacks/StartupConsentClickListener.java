/*
 * Handles the confirm button on the startup consent page. With incomplete setup it only shows a
 * choice dialog saying the form is incomplete; otherwise it sets RESULT_OK, stores the privacy
 * policy agreement, stores the personalised-ads choice when one was made, sets the tutorial flag
 * to false and finishes the activity.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import app.ui.dialog.choice.ChoiceDialogFragment;
import app.mapdb.AppPreferences;
import com.at.prironor.R;
import com.at.prironor.activity.StartupActivity;

public final class StartupConsentClickListener implements View.OnClickListener {
    public final StartupActivity activity;

    public StartupConsentClickListener( StartupActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        // Nothing is stored and the activity stays open until isSetupComplete() returns true.
        if ( !activity.isSetupComplete() ) {
            Integer titleRes = R.string.startup_activity_user_consent_page_incomplete_form_popup_title;
            Integer messageRes = R.string.startup_activity_user_consent_page_incomplete_form_popup_message;
            ChoiceDialogFragment.create( null, activity.getString( titleRes.intValue() ),
                                              activity.getString( messageRes.intValue() ), null, null, null, null )
                                .show( activity.getSupportFragmentManager(), null );
        } else {
            if ( activity.isSetupComplete() ) {
                activity.setResult( Activity.RESULT_OK );
            }
            boolean agreed = activity.privacyPolicyChecked;
            SharedPreferences.Editor consentEditor = AppPreferences.getPreferencesEditor( activity );
            consentEditor.putBoolean( "USER_CONSENT.DID_USER_AGREED_TO_PRIVACY_POLICY_AND_EULA", agreed );
            consentEditor.commit();
            // A null value means no ads choice was made, so the stored preference is left as it
            // was.
            Boolean personalisedAds = activity.personalisedAds;
            if ( personalisedAds != null ) {
                SharedPreferences.Editor adsEditor = AppPreferences.getPreferencesEditor( activity );
                adsEditor.putBoolean( "USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS", personalisedAds );
                adsEditor.commit();
            }
            SharedPreferences.Editor tutorialEditor = AppPreferences.getPreferencesEditor( activity );
            // SHOW_TUTORIAL is set to false only on this completed path.
            tutorialEditor.putBoolean( "SHOW_TUTORIAL", false );
            tutorialEditor.commit();
            // finish() comes after every commit(), so all preferences are written before the
            // activity closes.
            activity.finish();
        }
    }
}
