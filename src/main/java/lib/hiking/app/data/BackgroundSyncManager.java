package lib.hiking.app.data;

import android.content.Context;

import app.mapdb.AppPreferences;
import app.prironor.api.PrironorApi;

/**
 * Catches the account up with the server once the network is back: with a signed-in user, the
 * user record is fetched again on a background thread, as the start-up task does at launch.
 */
public final class BackgroundSyncManager {
    private static BackgroundSyncManager instance;
    private final Context context;

    private BackgroundSyncManager(Context context) {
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
        if (AppPreferences.getAccessToken(context) == null) return;
        new Thread(() -> {
            // Failures are only logged; the next reconnection tries again.
            try {
                PrironorApi.refreshCurrentUser(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
