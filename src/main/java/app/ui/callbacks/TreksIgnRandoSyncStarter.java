/*
 * Starts the IGN Rando sync service for the signed-in user. It runs only when a user is signed in
 * and holds an IGN Rando customer token. It marks the sync as running on the treks screen before
 * starting the service.
 */
package app.ui.callbacks;

import android.content.Intent;

import app.mapdb.AppPreferences;

import com.at.prironor.activity.TreksActivity;
import com.at.prironor.model.entity.User;
import com.at.prironor.service.IgnRandoSyncService;

import java.util.Objects;

public final class TreksIgnRandoSyncStarter implements Runnable {
    public final TreksActivity activity;

    public final void run() {
        TreksActivity activity = this.activity;
        Objects.requireNonNull(activity);
        User user = AppPreferences.getSignedInUser(activity);
        if (user != null) {
            // A signed-in user with no customer token gets no sync, the same as when nobody is
            // signed in.
            if (!(user.getIgnRandoCustomerToken() != null)) {
                return;
            }
            // The running state is shown before startService, so the screen reflects the sync as
            // soon as it is requested.
            activity.showIgnRandoSyncRunning();
            activity.startService(new Intent(activity, IgnRandoSyncService.class));
        }
    }

    public TreksIgnRandoSyncStarter(TreksActivity treksActivity) {
        this.activity = treksActivity;
    }
}
