/*
 * Hands a change of workspace location to a background WorkspaceCopyTask while running as a
 * foreground service. onStartCommand turns the old and new paths from the start intent into
 * fromLocation and toLocation, and shows an ongoing notification that opens MainActivity2 when
 * tapped. It then starts the task on a new thread with this service and returns at once.
 * sendCopyProgress is public, so code holding the service can publish a float progress to in-app
 * listeners. isRunning is raised on each start and cleared in onDestroy.
 */
package com.at.prironor.service;

import android.app.NotificationChannel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.service.task.WorkspaceCopyTask;

import java.io.File;

public class WorkspaceLocationChangeService extends Service {

    public final IBinder binder = new WorkspaceBinder();
    public static boolean isRunning;

    // Workspace location paths
    public File fromLocation;
    public File toLocation;

    // -----------------------------------------------------------------------------------------
    // Service
    // -----------------------------------------------------------------------------------------

    public void sendCopyProgress(float progress) {
        Intent intent = new Intent("workspace-location-change-notification");
        intent.putExtra("type", "copy-progress");
        intent.putExtra("copy-progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;

        // Both extras are required: a missing one gives a null path, and new File(null) throws
        // NullPointerException.
        this.fromLocation = new File(intent.getStringExtra("EXTRA_FROM_LOCATION"));
        this.toLocation = new File(intent.getStringExtra("EXTRA_TO_LOCATION"));

        // Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel serviceNotificationChannel = new NotificationChannel(
                        "workspace-location-change-service-notification-channel",
                        getString(R.string.preferences_miscellaneous_workspace_location_change_service_notification_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(serviceNotificationChannel);
            }
        }
        // Build foreground notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "workspace-location-change-service-notification-channel");
        builder.setTicker(getApplicationContext()
                .getString(R.string.preferences_miscellaneous_workspace_location_change_service_ticker));
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_action_file_move_light);
        builder.setContentTitle(getString(R.string.preferences_miscellaneous_workspace_location_change_service_content_title));
        builder.setContentText(getString(R.string.preferences_miscellaneous_workspace_location_change_service_content_text));

        // Tapping the notification opens the main activity
        Intent notificationIntent = new Intent(this, MainActivity2.class);
        notificationIntent.putExtra("NOTIFICATION_TYPE", 4);
        // The back stack holds the parents declared in the manifest for MainActivity2, with
        // MainActivity2 on top, so Back from the opened screen goes to its parent instead of
        // leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity2.class);
        stackBuilder.addNextIntent(notificationIntent);
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for request code 0 but replaces its
        // extras. FLAG_IMMUTABLE is required when targeting API 31 or later and stops other apps
        // from altering the intent.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Start foreground service notification
        startForeground(4, builder.build());

        // Invoke copy to the new workspace location
        Thread thread = new Thread(new WorkspaceCopyTask(this));
        // The copy runs off the main thread, so onStartCommand returns without waiting for it.
        thread.start();

        // Not recreated by the system after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Declares no methods, so bound clients cannot reach the service or its paths through it.
     */
    public class WorkspaceBinder extends Binder {
    }
}
