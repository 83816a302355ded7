package com.at.prironor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import e.i.a.j;
import e.i.a.q;

import app.service.task.WorkspaceCleanupTask;

import java.io.File;

/**
 * Foreground service that moves the workspace. Both paths come from the start intent, and
 * WorkspaceCleanupTask receives the service itself on its own thread.
 */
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
        // Receivers tell updates apart by this action and the "type" extra, so both strings must
        // match theirs exactly.
        Intent intent = new Intent("workspace-location-change-notification");
        intent.putExtra("type", "copy-progress");
        intent.putExtra("copy-progress", progress);
        e.t.a.a.a(this).c(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;

        // getStringExtra gives null for a missing extra, and new File(null) throws
        // NullPointerException, so both extras are required.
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
        j builder = new j(this, "workspace-location-change-service-notification-channel");
        builder.h(getApplicationContext()
                .getString(R.string.preferences_miscellaneous_workspace_location_change_service_ticker));
        builder.r.when = System.currentTimeMillis();
        builder.r.icon = R.drawable.ic_action_file_move_light;
        builder.e(getString(R.string.preferences_miscellaneous_workspace_location_change_service_content_title));
        builder.d(getString(R.string.preferences_miscellaneous_workspace_location_change_service_content_text));

        // Tapping the notification opens the main activity
        Intent notificationIntent = new Intent(this, MainActivity2.class);
        notificationIntent.putExtra("NOTIFICATION_TYPE", 4);
        q stackBuilder = new q(this);
        stackBuilder.f(MainActivity2.class);
        stackBuilder.i.add(notificationIntent);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent but replaces its extras with these.
        builder.g = stackBuilder.n(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Start foreground service notification
        startForeground(4, builder.a());

        // Invoke copy to the new workspace location
        Thread thread = new Thread(new WorkspaceCleanupTask(this));
        // The thread starts only after the foreground notification is up and both locations are
        // set, because the task reads them from this service.
        thread.start();

        // With START_NOT_STICKY the service is not recreated after its process is killed, so the
        // move is never rerun with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    public class WorkspaceBinder extends Binder {
    }
}
