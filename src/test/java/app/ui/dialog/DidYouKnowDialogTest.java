/*
 * Drives the map screen's favourite-map drawer with the main looper paused, idling it by hand
 * around the background thread that stores each choice. The first switch must store the new base
 * map and show the favourites tip. Ticking the tip's don't-show-again box and confirming stores
 * false under its preference key and dismisses it, so the next switch changes the map without a
 * tip.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import app.mapdb.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DidYouKnowDialogTest {

    /** Taps a favourite map in the drawer and lets the switch run; returns the tip shown, if any. */
    private static DidYouKnowDialog chooseFavoriteMap(MainActivity2 activity, int slot) throws InterruptedException {
        // Each slot is a FrameLayout whose child at index 1 takes the click.
        FrameLayout frame = (FrameLayout) activity.getDrawerDelegate().drawerFavoriteMapSourcesContainer.getChildAt(slot);
        frame.getChildAt(1).performClick();
        // idleFor moves the paused looper's clock ahead, running anything posted with up to 200 ms
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(200); // the choice is stored on its own thread
        // This runs what the storing thread posted back; the second of idling after it lets a
        // delayed dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DidYouKnowDialog) return (DidYouKnowDialog) fragment;
        }
        return null;
    }

    @Test
    public void choosingAFavoriteMapTellsAboutFavoritesUntilDontShowAgain() throws Exception {
        MainActivity2Test.onboarded();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waits at most 100 × 20 ms, two seconds, for the map, idling between sleeps so the posted
        // load work can run.
        for (int i = 0; i < 100 && !activity.mapLoaded; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Favourites: Topo, OpenStreetMap, Wikimedia, Google satellite
        DidYouKnowDialog tip = chooseFavoriteMap(activity, 1);
        assertEquals(-8L, (long) AppPreferences.getBaseMapSource(activity).first);
        AlertDialog dialog = (AlertDialog) tip.getDialog();
        ((CheckBox) dialog.findViewById(R.id.dontShowAgainCheckBox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("MUST_SHOW_DID_YOU_KNOW_POPUP.THAT_YOU_CAN_CHANGE_FAVORITE_MAPS", true));
        assertFalse(tip.isAdded());

        // With the preference false, the switch to slot 2 still happens but no tip is found.
        assertNull(chooseFavoriteMap(activity, 2));
        assertEquals(-9L, (long) AppPreferences.getBaseMapSource(activity).first);
    }
}
