/*
 * Relays route download progress to the download service. Each progress update refreshes the
 * service's notification and broadcasts a local progress intent. A failure goes out through the
 * service's error broadcast, and completion shows the completion notification and broadcasts
 * success. The notification builder and manager are read from the service's fields on every call,
 * so they must be set before progress arrives.
 */
package app.service.task;

import android.app.NotificationManager;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import app.prironor.api.PrironorApi;

import com.at.prironor.R;
import com.at.prironor.service.DownloadRouteService;

public final class DownloadRouteProgressListener implements PrironorApi.ProgressListener {
    public final DownloadRouteService service;

    public DownloadRouteProgressListener(DownloadRouteService downloadRouteService) {
        this.service = downloadRouteService;
    }

    public void onProgress(float progress) {
        NotificationCompat.Builder builder = this.service.notificationBuilder;
        // If the builder or the manager field is null, the matching throw null raises a
        // NullPointerException and nothing is broadcast.
        if (builder != null) {
            // The progress fraction is scaled to 0..100 and truncated, so 0.426 shows as 42 in
            // both the bar and the $1 placeholder of the running message.
            builder.setProgress((int) 100, (int) (100.0f * progress), false);
            NotificationCompat.Builder builder2 = this.service.notificationBuilder;
            if (builder2 != null) {
                String string = this.service.getString(R.string.download_route_service_notification_running_message);
                builder2.setContentText(string.replace("$1", String.valueOf((int) (progress * 100.0f))));
                NotificationManager notificationManager = this.service.notificationManager;
                if (notificationManager != null) {
                    NotificationCompat.Builder builder3 = this.service.notificationBuilder;
                    if (builder3 != null) {
                        notificationManager.notify(1, builder3.build());
                        Intent intent = new Intent("download-route-service-notification");
                        intent.putExtra("type", DownloadRouteService.DownloadMessageType.PROGRESS);
                        intent.putExtra("progress", progress);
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
        this.service.broadcastError(DownloadRouteService.DownloadRouteError.DOWNLOAD_ERROR);
    }

    public void onComplete() {
        this.service.showCompletionNotification();
        Intent intent = new Intent("download-route-service-notification");
        intent.putExtra("type", DownloadRouteService.DownloadMessageType.SUCCESS);
        LocalBroadcastManager.getInstance(this.service).sendBroadcast(intent);
    }
}
