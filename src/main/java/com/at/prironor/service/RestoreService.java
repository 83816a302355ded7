/*
 * Runs a restore as a foreground service. onStartCommand copies a URI and four boolean switches
 * from the start intent into public fields, shows a low-importance ongoing notification, then
 * starts a RestoreTask on a new thread, giving it this service, and returns at once. The static
 * isRunning flag is raised on each start and dropped only in onDestroy, so other code can check
 * whether an instance is alive.
 */
package com.at.prironor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.at.prironor.R;

import androidx.core.app.NotificationCompat;

import app.service.task.RestoreTask;

public class RestoreService extends Service {
    public enum RestoreError {
        UNABLE_TO_CREATE_TEMP_FOLDER,
        UNABLE_TO_UNZIP_BACKUP,
        UNABLE_TO_READ_METADATA,
        UNABLE_TO_MOVE_OLD_TREKS_FOLDER,
        UNABLE_TO_MOVE_BACKUP_TREKS_FOLDER_AND_TO_MOVE_BACK_OLD_TREKS,
        UNABLE_TO_MOVE_BACKUP_TREKS_FOLDER,
        UNABLE_TO_RESTORE_OFFLINE_MAP_SOURCES,
        UNABLE_TO_MOVE_OLD_MAPS_FOLDER,
        UNABLE_TO_MOVE_BACKUP_MAPS_FOLDER_AND_TO_MOVE_BACK_OLD_MAPS,
        UNABLE_TO_MOVE_BACKUP_MAPS_FOLDER,
        UNABLE_TO_RESTORE_BASE_MAP_SOURCES,
        UNABLE_TO_RESTORE_OVERLAY_MAP_SOURCES;
    }

    public final IBinder binder = new RestoreBinder();
    /**
     * Static, so it is one flag for the whole process and not one per instance.
     */
    public static boolean isRunning;

    public Uri destinationUri;
    public boolean restoreTreks;
    public boolean restoreOfflineMapSources;
    public boolean restoreBaseMapSources;
    public boolean restoreOverlayMapSources;

    // -----------------------------------------------------------------------------------------
    // Service
    // -----------------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // RestoreBinder declares no methods, so a bound client gets no handle to this service's
        // fields.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command overwrites the fields below and starts another worker thread, so a
        // second start while a task runs changes the fields that the first task's service object
        // holds.
        isRunning = true;

        // getParcelableExtra yields null when the extra is absent. Only restoreTreks defaults to
        // true, so an intent without any switch leaves just that one set.
        destinationUri = intent.getParcelableExtra("EXTRA_DESTINATION_URI");
        restoreTreks = intent.getBooleanExtra("EXTRA_RESTORE_TREKS", true);
        restoreBaseMapSources = intent.getBooleanExtra("EXTRA_RESTORE_BASE_MAP_SOURCES", false);
        restoreOverlayMapSources = intent.getBooleanExtra("EXTRA_RESTORE_OVERLAY_MAP_SOURCES", false);
        restoreOfflineMapSources = intent.getBooleanExtra("EXTRA_RESTORE_OFFLINE_MAP_SOURCES", false);

        // Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Channels exist only from API 26. Creating a channel whose id already exists does
                // not add a second one, so repeating this on every start is harmless.
                NotificationChannel notificationChannel = new NotificationChannel(
                    "restore-service-notification-channel",
                    getString(R.string.restore_service_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Build and start foreground notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "restore-service-notification-channel");
        notificationBuilder.setTicker(getApplicationContext().getString(R.string.restore_service_ticker));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.ic_action_file_move_light);
        notificationBuilder.setContentTitle(getString(R.string.restore_service_content_title));
        notificationBuilder.setContentText(getString(R.string.restore_service_content_text));
        // Id 5 differs from the 4 used by WorkspaceLocationChangeService, so the two notifications
        // do not replace each other.
        startForeground(5, notificationBuilder.build());

        // Start restore worker thread
        new Thread(new RestoreTask(this)).start();

        // Not sticky: if the process is killed, the system does not recreate the service until
        // another start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    public class RestoreBinder extends Binder {
    }
}
