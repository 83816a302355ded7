/*
 * Opens the settings activity under Robolectric and moves through its preference screens by
 * tapping the list row whose title matches. It then checks which options are enabled and what the
 * tap-and-dialog path writes to the default SharedPreferences. Billing test purchases are cleared
 * around every test. Each `openScreen` builds a new activity, so a purchase set partway through a
 * test only shows on screens opened after it. The markers-limit tests type into the edit dialog
 * and read back both the stored string and the summary built from it.
 */
package com.at.prironor.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.at.prironor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.prironor.api.AdsConsentManager;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    /**
     * Holds the activity from the latest `openScreen`. `click` and `preferences` act on it, so
     * `openScreen` must run before them.
     */
    private PreferencesActivity activity;

    @Before @After // the test purchases are left to no other test
    public void setUp() {
        BillingClient.setPurchasesForTest("inapp", null);
        BillingClient.setPurchasesForTest("subs", null);
    }

    /** Opens the settings as the drawer's option 7 does, then the screen with the given title. */
    private PreferenceFragmentCompat openScreen(String title) {
        activity = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)).setup().get();
        // The fragment in `R.id.preferences` starts as the root screen. Tapping the title swaps in
        // the sub-screen, and that sub-screen is what the lookup below returns.
        click(title);
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preferences);
    }

    /** Taps the row of the shown screen whose title is the given text. */
    private void click(String title) {
        // Idling first lets pending fragment transactions put the current screen in place.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preferences);
        RecyclerView list = screen.getListView();
        // The RecyclerView creates row views only after measure and layout. The 1080×4000 box
        // decides how many rows exist as children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Only laid-out children are searched, so a row below the 4000 px height is not found and
        // leads to the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                list.getChildAt(i).performClick();
                // Idling after the tap finishes the navigation or dialog it started before
                // returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void theScaleAndTheWorkspaceLocationNeedPlusOrMax() throws Exception {
        Preference scale = openScreen("Map").findPreference("MAP.SHOW_SCALE");
        assertFalse(scale.isEnabled());
        // `getBoolean` returns false despite the true default, so false is actually stored under
        // the key while the option is locked.
        assertFalse(preferences().getBoolean("MAP.SHOW_SCALE", true));
        assertEquals(activity.getString(R.string.preferences_map_show_scale_description_prironor_plus_or_max_required), scale.getSummary().toString());

        Preference location = openScreen("General").findPreference("DISPLAYED_WORKSPACE_LOCATION");
        assertFalse(location.isEnabled());
        assertEquals(activity.getString(R.string.preferences_miscellaneous_workspace_location_description_prironor_plus_or_max_required),
                location.getSummary().toString());

        // with Plus bought, the scale can be chosen and the ads choice is gone
        AdsConsentManager.instance = null;
        BillingClient.setPurchasesForTest("inapp", Collections.singletonList(new Purchase("{\"productId\":\"ewalkplus.v001\"}", "")));
        assertTrue(openScreen("Map").findPreference("MAP.SHOW_SCALE").isEnabled());
        // Null from `findPreference` means the row was taken off the screen, not merely disabled.
        assertEquals(null, openScreen("General").findPreference("USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS"));
    }

    @Test
    public void aTreksLoadingLimitLandsUnderItsKey() {
        PreferenceFragmentCompat screen = openScreen("Trek loading");
        // The markers limit stays disabled until the limit switch is turned on.
        assertFalse(screen.findPreference("KML_LOADER.MARKERS_COUNT_LIMIT").isEnabled());
        click("Limit the number of loaded items");
        // Tapping the switch row stores true under its key.
        assertTrue(preferences().getBoolean("KML_LOADER.LIMIT_FEATURES_COUNT", false));

        click("Markers limit");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("50");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value is kept as the typed string, not as a number.
        assertEquals("50", preferences().getString("KML_LOADER.MARKERS_COUNT_LIMIT", null));
        // The summary is built from the stored value: "50" gives "At most 50 markers are loaded."
        assertEquals("At most 50 markers are loaded.", screen.findPreference("KML_LOADER.MARKERS_COUNT_LIMIT").getSummary().toString());
    }

    @Test
    public void aClearedTreksLoadingLimitStillOpensTheScreen() {
        openScreen("Trek loading");
        click("Limit the number of loaded items");
        click("Markers limit");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceFragmentCompat screen = openScreen("Trek loading");
        // With the value cleared, the summary falls back to 100.
        assertEquals("At most 100 markers are loaded.", screen.findPreference("KML_LOADER.MARKERS_COUNT_LIMIT").getSummary().toString());
    }
}
