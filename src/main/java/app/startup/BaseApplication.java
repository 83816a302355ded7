package app.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.StartTrackingShortcutDummyActivity;

import app.cache.tile.MessageChecker;
import app.prironor.api.AdsConsentManager;
import app.map.convert.DefaultTask;
import app.map.overlay2.SharedHolder;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseApplication
        extends androidx.multidex.MultiDexApplication
        implements Application.ActivityLifecycleCallbacks
{
    /**
     * Both stay -1 until MainActivity2 is created. A lastLaunchBuild of -1 means no build number
     * was ever stored.
     */
    public int lastLaunchBuild = -1;
    public int currentBuild    = -1;

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState)
    {
        /* Check the current build number each time we enter the application */
        if (activity instanceof MainActivity2) {
            this.lastLaunchBuild = PreferenceManager.getDefaultSharedPreferences(this).getInt("APP_BUILD_NUMBER",-1);

            // Installs that finished asset setup but never stored a build number count as build
            // 20. They then take the update branch instead of the first-install branch.
            if (this.lastLaunchBuild == -1) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ASSETS_INSTALLATION_DONE",false))
                    lastLaunchBuild = 20;
            }

            // Stays -1 if the package lookup fails. On a first install that -1 is what gets
            // stored.
            currentBuild = -1;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentBuild = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.i(this.getClass().getName(), new StringBuilder("Last launch build number: ").append(this.lastLaunchBuild).toString());
            Log.i(this.getClass().getName(), new StringBuilder("Current build number: ").append(this.currentBuild).toString());

            /* Check if we are installing the application for the first time */
            if (this.lastLaunchBuild == -1) {
                // This flag keeps the samples from being copied twice, even when no build number
                // was stored.
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ASSETS_INSTALLATION_DONE", false)) {
                    /* Install tile samples */
                    WorkspaceFiles.copyAssetTree(this, "tile-samples", WorkspaceFiles.tileSamplesDirectory(this));

                    /* Install sample KMZ track file */
                    WorkspaceFiles.copyAsset(this, "sample.kmz", new File(WorkspaceFiles.treksDirectory(this), "sample.kmz"));

                    /* Never repeat the installation */
                    SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(this);
                    editor.putBoolean("ASSETS_INSTALLATION_DONE", true);
                    editor.commit();
                }

                /* Update the last installed build number */
                SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(this);
                // The build number is written only after the asset copy. A crash during the copy
                // leaves it unset, so the next launch retries.
                editor.putInt("APP_BUILD_NUMBER", this.currentBuild);
                editor.commit();

            } else if (this.lastLaunchBuild < this.currentBuild) {
                // The same build or a downgrade skips this branch, so the stored number is never
                // lowered.
                Log.i(this.getClass().getName(), "Updating from " + this.lastLaunchBuild + " to " + this.currentBuild);

                // Tile samples are copied again only when the new build is 109 or earlier.
                if (currentBuild <= 109) {
                    /* Reinstall the tile samples */
                    WorkspaceFiles.copyAssetTree(this, "tile-samples", WorkspaceFiles.tileSamplesDirectory(this));
                }

                /* Update the last installed build number */
                SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(this);
                editor.putInt("APP_BUILD_NUMBER", this.currentBuild);
                editor.commit();
            }
        }
    }

    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onCreate() {
        super.onCreate();

        // Check for default directories and create them if necessary
        WorkspaceFiles.treksDirectory(this);
        WorkspaceFiles.mapsDirectory(this);
        WorkspaceFiles.trackingDirectory(this);
        WorkspaceFiles.tileSamplesDirectory(this);
        WorkspaceFiles.internalTempDirectory(this);
        WorkspaceFiles.tempDirectory(this);
        WorkspaceFiles.photosDirectory(this);

        /* Initialize SharedHolder */
        SharedHolder.shared = new DefaultTask();

        // Required for onActivityCreated to run the build-number check.
        this.registerActivityLifecycleCallbacks(this);

        // Check current consent state
        app.prironor.api.AdsConsentManager.getInstance(this).addConnectionListener(new AdsConsentManager.ConnectionListener() {
            @Override
            public void onConnected()
            {
                // Remove current consent listener
                AdsConsentManager.getInstance(BaseApplication.this).connectionListeners.remove(this);

                // Topo maps are removed on a separate thread because that opens every offline map
                // file.
                if (!AdsConsentManager.getInstance(BaseApplication.this).isMaxSubscribed()) {
                    // Consent is not done, so remove the map sources containing the Topo tile set
                    new Thread(new TopoMapUpdater(BaseApplication.this)).start();
                }
            }

            @Override
            public void onConnectionFailed(String error)
            {
                // On error the listener is also removed, and no map sources are deleted.
                AdsConsentManager.getInstance(BaseApplication.this).connectionListeners.remove(this);
            }
        });

        /* Dynamic short cuts for starting a tracking, available only for device with API level >= 25 */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            // get shortcut manager instance from system service
            final ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // getSystemService may return null. In that case no dynamic shortcut is set.
            if (shortcutManager != null) {
                // build-up list of dynamic short-cuts
                final ArrayList<ShortcutInfo> dynamicShortCuts = new ArrayList<>();

                // First step is to connect short cut to intent defining the destination
                Intent shortcutStartTrackingIntent = new Intent(this, StartTrackingShortcutDummyActivity.class);
                shortcutStartTrackingIntent.setAction("SHORTCUT_TRACKING_ACTION_START");

                // Eventually build the short cut
                dynamicShortCuts.add(new ShortcutInfo.Builder(this, "SHORTCUT_TRACKING")
                        .setShortLabel(this.getString(R.string.shortcut_start_tracking_short_label_start))
                        .setLongLabel(this.getString(R.string.shortcut_start_tracking_long_label_start))
                        .setDisabledMessage(this.getString(R.string.shortcut_start_tracking_disabled_message))
                        .setIcon(Icon.createWithResource(this, R.mipmap.ic_action_rec_adaptive_grey))
                        .setIntent(shortcutStartTrackingIntent).build());

                // sets dynamic shortcut list
                shortcutManager.setDynamicShortcuts(dynamicShortCuts);
            }
        }

        /* Ensure the workspace location is accessible */
        if (!AppPreferences.getWorkspaceLocation(this).canWrite())
            AppPreferences.setWorkspaceLocation(BaseApplication.this, getExternalFilesDir(null));

        /* Update displayed workspace location if needed */
        if (!AppPreferences.getDisplayedWorkspaceLocation(this).equals(AppPreferences.getWorkspaceLocation(this)))
            AppPreferences.setDisplayedWorkspaceLocation(this, AppPreferences.getWorkspaceLocation(this));

        /* Check for messages from the server */
        new Thread(new MessageChecker(this)).start();

        // Initialize rating related settings ..
        if (AppPreferences.getInstallationDate(this) == null) {
            // Stored only once, on the first run without a saved date, as epoch milliseconds.
            Date installationDate = new Date();
            SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(this);
            editor.putLong("USER_RATING.INSTALLATION_DATE", installationDate.getTime());
            editor.commit();
        }

        // Run startup task if access token is available
        if (AppPreferences.getAccessToken(this) != null)
            new Thread(new StartupTask(this)).start();
    }
}
