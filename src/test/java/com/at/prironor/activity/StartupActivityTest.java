/*
 * Drives the onboarding screen that the map screen starts for a result, under Robolectric. Each
 * test starts the map screen through MainActivity2Test.startMapScreen and takes the intent it
 * launched for a result. openOnboarding builds a StartupActivity from that intent, and the test
 * clicks through the pages and hands the result code back to the map screen with receiveResult.
 * The checks read the default SharedPreferences, which the onboarding writes and the map screen
 * reads. Completing the onboarding stores the consent and tutorial keys, so a later map start
 * launches nothing, while cancelling leaves the keys unset and closes the map.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import app.ui.dialog.choice.ChoiceDialogFragment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupActivityTest {

    /** The onboarding the map screen opened, started as the system would. */
    private static StartupActivity openOnboarding(Intent intent) {
        // The assertion fails early if the map screen launched anything other than the onboarding,
        // before that intent is used to build the activity.
        assertEquals(StartupActivity.class.getName(), intent.getComponent().getClassName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
        // setup() runs create through resume, and idling the main looper then runs what those
        // steps posted, so the first page is in place before any click.
        shadowOf(Looper.getMainLooper()).idle();
        return startup;
    }

    @Test
    public void completingTheOnboardingStoresTheChoicesAndASecondStartSkipsIt() throws Exception {
        // With no SHOW_TUTORIAL flag stored, the map screen launches the onboarding for a result,
        // and the next line reads that pending request.
        MainActivity2 map = MainActivity2Test.startMapScreen().get();
        Intent onboarding = shadowOf(map).getNextStartedActivityForResult().intent;
        StartupActivity startup = openOnboarding(onboarding);

        // Five tutorial pages, then the consent page with the finish button
        for (int page = 0; page < 5; page++) {
            // Idling after each click lets the pager apply the page change before the next click;
            // five clicks move from page 0 to page 5, the consent page.
            startup.findViewById(R.id.next_imagebutton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, startup.viewPager.getCurrentItem());
        // The policy box is ticked and non-personalised ads are chosen before finishing, so the
        // personalised-ads key is expected to be stored as false.
        startup.findViewById(R.id.privacyPolicyAndEulaCheckBox).performClick();
        startup.findViewById(R.id.nonPersonalisedAdsRadioButton).performClick();
        startup.findViewById(R.id.finish_button).performClick();

        assertTrue(startup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(startup).getResultCode());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(startup);
        assertTrue(settings.getBoolean("USER_CONSENT.DID_USER_AGREED_TO_PRIVACY_POLICY_AND_EULA", false));
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the assertion instead of passing by default.
        assertFalse(settings.getBoolean("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS", true));
        assertFalse(settings.getBoolean("SHOW_TUTORIAL", true));
        // Robolectric does not deliver the result by itself; handing RESULT_OK to the map screen
        // checks that the map stays open after a completed onboarding.
        shadowOf(map).receiveResult(onboarding, Activity.RESULT_OK, null);
        assertFalse(map.isFinishing());

        // A second map screen reads the stored flags and requests no onboarding, so
        // getNextStartedActivityForResult returns null.
        assertNull(shadowOf(MainActivity2Test.startMapScreen().get()).getNextStartedActivityForResult());
    }

    @Test
    public void theConsentPageKeepsTheUserUntilThePolicyIsAccepted() throws Exception {
        // Tutorial already seen: only the consent page is left
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SHOW_TUTORIAL", false).commit();
        StartupActivity startup = openOnboarding(shadowOf(MainActivity2Test.startMapScreen().get()).getNextStartedActivityForResult().intent);
        // With the tutorial marked as seen, the pager holds only the consent page, so no next
        // clicks are needed.
        assertEquals(1, startup.pages.size());

        // The policy box is left unticked, so finishing must show a ChoiceDialogFragment instead
        // of closing, and no ad choice may be stored.
        startup.findViewById(R.id.personalisedAdsRadioButton).performClick();
        startup.findViewById(R.id.finish_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(startup.isFinishing());
        assertTrue(startup.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChoiceDialogFragment));
        // contains is used instead of getBoolean, so storing either value would fail the test.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(startup).contains("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS"));
    }

    @Test
    public void backOnTheOnboardingClosesTheApp() throws Exception {
        MainActivity2 map = MainActivity2Test.startMapScreen().get();
        Intent onboarding = shadowOf(map).getNextStartedActivityForResult().intent;
        StartupActivity startup = openOnboarding(onboarding);

        // Back cancels: RESULT_CANCELED reaches the map screen, which finishes, and SHOW_TUTORIAL
        // stays unset, so its default of true comes back.
        startup.onBackPressed();

        assertTrue(startup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(startup).getResultCode());
        shadowOf(map).receiveResult(onboarding, Activity.RESULT_CANCELED, null);
        assertTrue(map.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("SHOW_TUTORIAL", true));
    }
}
