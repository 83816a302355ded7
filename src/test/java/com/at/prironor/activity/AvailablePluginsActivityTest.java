/*
 * Checks the plugin screens against a single plugin faked as installed. setUp creates a DemoPlugin
 * content provider, registers a package of the same name with the shadow package manager, and
 * gives it a launcher activity. The ProvidersPackageManager shadow then reports that provider to
 * the app. One test reaches the available list from the store screen and follows the store link
 * for the plugin that is not installed; the other opens the installed list and launches the plugin
 * from its row.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.at.prironor.R;
import com.at.prironor.model.entity.PluginInfos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.mapdb.PluginRepositoryTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AvailablePluginsActivityTest.ProvidersPackageManager.class)
public class AvailablePluginsActivityTest {
    /**
     * One package name serves as the provider authority, the package name and the prefix of the
     * launcher activity's class name.
     */
    static final String INSTALLED = "com.at.prironor.plugin.maps";

    /** Robolectric answers no content providers at all; this one answers those of the installed plugins. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ProvidersPackageManager extends ShadowApplicationPackageManager {
        /**
         * The list is static and shared by every test, so setUp clears it before adding its
         * provider; otherwise providers from earlier tests would pile up.
         */
        static final List<ProviderInfo> providers = new ArrayList<>();

        /**
         * Returns the same list whatever the process name, uid or flags, so every query sees the
         * installed plugin's provider.
         */
        @Implementation
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            return providers;
        }
    }

    @Before
    public void setUp() {
        // Each test starts with the in-app purchases set to null, so no purchase from another test
        // changes what the store screen shows.
        BillingClient.setPurchasesForTest("inapp", null);

        // the plugin app: its provider (authority = package) and a launcher activity
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = INSTALLED;
        info.packageName = INSTALLED;
        info.name = PluginRepositoryTest.DemoPlugin.class.getName();
        // Creating the provider with this ProviderInfo registers it under the authority, so
        // content queries for the plugin's package reach DemoPlugin.
        Robolectric.buildContentProvider(PluginRepositoryTest.DemoPlugin.class).create(info);
        ProvidersPackageManager.providers.clear();
        ProvidersPackageManager.providers.add(info);
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = INSTALLED;
        // Installing the package makes the plugin count as installed, which keeps it out of the
        // available list and puts it in the installed list.
        shadowOf(app.getPackageManager()).installPackage(plugin);
        ComponentName main = new ComponentName(INSTALLED, INSTALLED + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With this ACTION_MAIN/CATEGORY_LAUNCHER filter, a launch intent for the package resolves
        // to MainActivity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * The row view is built from the adapter because the list may have no laid-out children. The
     * main looper is then drained so that work posted by the click, such as showing a dialog or
     * starting an activity, has run before the test checks for it.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPluginNotInstalledIsOfferedWithItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
        store.findViewById(R.id.pluginsContainer).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        AvailablePluginsActivity available = Robolectric.buildActivity(AvailablePluginsActivity.class, open).setup().get();

        // the asset lists two plugins: the installed one is left out
        ListView list = available.listView;
        // The adapter count includes a header at position 0, so plugins start at position 1.
        assertEquals(2, list.getAdapter().getCount()); // header + one plugin
        PluginInfos offered = (PluginInfos) list.getAdapter().getItem(1);
        assertEquals("com.at.prironor.plugin.treks", offered.getPackageName());

        // Tapping the plugin row opens a confirmation dialog; its positive button then opens the
        // plugin's store page.
        clickRow(list, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("market://details?id=com.at.prironor.plugin.treks", install.getDataString());
    }

    @Test
    public void anInstalledPluginIsStartedFromItsRow() {
        Application app = RuntimeEnvironment.getApplication();
        InstalledPluginsActivity installed = Robolectric.buildActivity(InstalledPluginsActivity.class,
                new Intent(app, InstalledPluginsActivity.class)).setup().get();
        ListView list = installed.listView;
        // Position 0 is the header; the title at position 1 comes from the DemoPlugin provider.
        assertEquals("Demo maps", ((PluginInfos) list.getAdapter().getItem(1)).getTitle());

        clickRow(list, 1);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(INSTALLED + ".MainActivity", launch.getComponent().getClassName());
        // The launch intent carries this boolean extra, so the plugin can tell that the app
        // started it.
        assertTrue(launch.getBooleanExtra("started-from-prironor", false));
    }
}
