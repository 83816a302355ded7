/*
 * Reports the progress of a multi-route sync to its service, with one listener per route. Each
 * update maps the current route's progress into the overall span of all routes, refreshes the
 * service notification and broadcasts a local progress intent. A failure only sets the failed flag
 * handed in by the caller, and completion does nothing.
 */
package app.service.task;

import android.app.NotificationManager;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import app.prironor.api.PrironorApi;
import app.prironor.api.IgnRandoClient;

import kotlin.jvm.internal.Ref;

import com.at.prironor.R;
import com.at.prironor.service.IgnRandoSyncService;

import java.util.ArrayList;

public final class IgnRandoSyncProgressListener implements PrironorApi.ProgressListener {
    public final IgnRandoSyncService service;
    public final int index;
    public final ArrayList<IgnRandoClient.IgnRandoRoutePreview> routes;
    /**
     * This is a mutable holder passed in by the caller, so a failure recorded here is visible to
     * the code that created the listener.
     */
    public final Ref.BooleanRef failed;

    public IgnRandoSyncProgressListener(IgnRandoSyncService ignRandoSyncService, int index, ArrayList<IgnRandoClient.IgnRandoRoutePreview> routes, Ref.BooleanRef failed) {
        this.service = ignRandoSyncService;
        this.index = index;
        this.routes = routes;
        this.failed = failed;
    }

    public void onProgress(float progress) {
        // progress of the current route scaled into the overall progress of all routes
        float totalProgress = progress / ((float) this.routes.size()) + (((float) this.index) / ((float) this.routes.size()));
        NotificationCompat.Builder builder = this.service.notificationBuilder;
        // A null builder or manager field makes the matching throw null raise a
        // NullPointerException before any broadcast.
        if (builder != null) {
            builder.setProgress((int) 100, (int) (100.0f * totalProgress), false);
            NotificationCompat.Builder builder2 = this.service.notificationBuilder;
            if (builder2 != null) {
                String string = this.service.getApplicationContext().getString(R.string.ign_rando_sync_service_notification_running_message);
                builder2.setContentText(string.replace("$1", String.valueOf((int) (totalProgress * 100.0f))));
                NotificationManager notificationManager = this.service.notificationManager;
                if (notificationManager != null) {
                    NotificationCompat.Builder builder3 = this.service.notificationBuilder;
                    if (builder3 != null) {
                        notificationManager.notify(1, builder3.build());
                        Intent intent = new Intent("ign-rando-sync-service-notification");
                        intent.putExtra("type", IgnRandoSyncService.SyncMessageType.PROGRESS);
                        intent.putExtra("progress", totalProgress);
                        LocalBroadcastManager.getInstance(this.service).sendBroadcast(intent);
                        return;
                    }
                    throw null;
                }
                throw null;
            }
            throw null;
        }
        throw null;
    }

    public void onFailure() {
        // Only records the failure; nothing is shown or broadcast here.
        this.failed.element = true;
    }

    public void onComplete() {
    }
}
