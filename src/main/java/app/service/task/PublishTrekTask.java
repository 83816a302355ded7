/*
 * Publishes one trek file to IGN Rando with the user's customer token, then refreshes the service
 * notification and broadcasts SUCCESS. Any exception is printed and broadcast as UNKNOWN_ERROR.
 */
package app.service.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.model.entity.User;
import com.at.prironor.service.PublishTrekToIgnRandoService;

import app.prironor.api.IgnRandoClient;

import java.io.File;
import java.util.Objects;

public final class PublishTrekTask implements Runnable {
    public final PublishTrekToIgnRandoService service;
    public final User user;
    public final File trekFile;

    public PublishTrekTask(PublishTrekToIgnRandoService service, User user, File trekFile){
        this.service = service;
        this.user = user;
        this.trekFile = trekFile;
    }

    @Override
    public void run() {
        try {
            // A null user or a null token makes requireNonNull throw, and the catch-all turns that
            // into UNKNOWN_ERROR. The notification refresh and the SUCCESS broadcast happen only
            // after addTrek returns.
            IgnRandoClient.helper.addTrek(service, Objects.requireNonNull(user == null ? null : user.getIgnRandoCustomerToken()), trekFile);

            //Refreshing notification
            service.refreshNotification();

            //Broadcast update notification
            LocalBroadcastManager.getInstance(service)
                    .sendBroadcast(new Intent("publish-trek-to-ign-rando-service-notification")
                            .putExtra("type", PublishTrekToIgnRandoService.PublishNotificationType.SUCCESS)
                    );
        }catch(Exception e) {
            e.printStackTrace();
            // Catch-all for any failure when publishing the trek
            service.broadcastError(PublishTrekToIgnRandoService.PublishError.UNKNOWN_ERROR);
        }
    }
}
