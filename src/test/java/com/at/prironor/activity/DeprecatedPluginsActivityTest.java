/*
 * Opens DeprecatedPluginsActivity as the drawer would, switches to its second tab, and checks that
 * the available list shows both plugins from the asset. It then taps the first one and confirms,
 * expecting the store page of the maps plugin to be opened.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.RoutePagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class DeprecatedPluginsActivityTest {

    @Test
    public void theAvailableTabOffersThePluginsOfTheAsset() {
        Application app = RuntimeEnvironment.getApplication();
        // as the drawer's option 12 starts it
        DeprecatedPluginsActivity plugins = Robolectric.buildActivity(DeprecatedPluginsActivity.class,
                new Intent(app, DeprecatedPluginsActivity.class)).setup().get();
        // Selecting the tab and then draining the looper lets the view pager follow the tab before
        // its current item is checked.
        plugins.actionBar.selectTab(plugins.actionBar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, plugins.viewPager.getCurrentItem());

        ListView list = ((RoutePagerAdapter) plugins.viewPager.getAdapter()).secondPage.pluginsList;
        // No plugin is installed in this test, and this list has no header row, so both plugins
        // from the asset appear and row 0 is the maps plugin.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.at.prironor.plugin.maps", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
