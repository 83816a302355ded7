/*
 * Keeps one instance built from the application context. Its sync reruns the start-up task on a
 * new thread, and only while a user is signed in.
 */
package lib.hiking.app.data;

import android.content.Context;

import app.mapdb.AppPreferences;
import app.startup.BaseApplication;
import app.startup.StartupTask;

/**
 * What is synced when the network comes back. The app queues nothing while offline (uploads, IGN
 * Rando syncs and route work are started by the user and fail at once without a network); what it
 * misses offline is the start-up's catch-up with the server, so that runs again: with a signed-in
 * user, StartupTask fetches the user record.
 */
public final class BackgroundSyncManager {
    public static BackgroundSyncManager instance;
    private final Context context;

    private BackgroundSyncManager(Context context) {
        // Keeping the application context means the singleton holds no activity, and it is the
        // object that sync casts to BaseApplication.
        this.context = context.getApplicationContext();
    }

    public static synchronized BackgroundSyncManager getInstance(Context context) {
        if (instance == null) instance = new BackgroundSyncManager(context);
        return instance;
    }

    /**
     * networkType is the androidx.work network type code the sync needs (1 = connected, see
     * CommonUtils.toNetworkType); callers only call this once that network is there.
     */
    public void sync(int networkType) {
        // A null access token means no user is signed in, so nothing starts; each call made with a
        // token starts a thread of its own.
        if (AppPreferences.getAccessToken(context) != null)
            new Thread(new StartupTask((BaseApplication) context)).start();
    }
}
