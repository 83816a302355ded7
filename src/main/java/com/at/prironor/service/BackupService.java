/*
 * Runs a backup as an Android foreground service. onStartCommand reads a destination URI and four
 * restore flags from the starting intent into public fields. It then shows a low-importance
 * notification and hands the service itself to a BackupTask on a new thread, so the task can reach
 * those fields and the shared date format. The static running flag is set true on each start and
 * false in onDestroy. BackupError names the stages at which a backup can fail.
 */
package com.at.prironor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.service.task.BackupTask;

import com.at.prironor.R;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BackupService extends Service {

    /**
     * Process-wide flag shared by every instance: it is set true at the top of onStartCommand and
     * cleared in onDestroy.
     */
    public static boolean running = false;

    // DATA
    public boolean restoreTreks;
    /**
     * Each restore flag comes from a boolean extra: treks default to true when the extra is
     * absent, and the three map source kinds default to false.
     */
    public boolean restoreBaseMapSources;
    public boolean restoreOverlayMapSources;
    public boolean restoreOfflineMapSources;
    /**
     * Null when the starting intent carries no EXTRA_DESTINATION_URI parcelable.
     */
    public Uri destinationUri;

    // TOOLS
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    public void onDestroy(){
        running = false;
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;

        // The intent is dereferenced without a null check. The START_NOT_STICKY return below means
        // the system does not restart a killed service with a null intent.
        this.destinationUri = intent.getParcelableExtra("EXTRA_DESTINATION_URI");

        this.restoreTreks                 = intent.getBooleanExtra("EXTRA_RESTORE_TREKS"                , true );
        this.restoreBaseMapSources        = intent.getBooleanExtra("EXTRA_RESTORE_BASE_MAP_SOURCES"     , false);
        this.restoreOverlayMapSources     = intent.getBooleanExtra("EXTRA_RESTORE_OVERLAY_MAP_SOURCES"  , false);
        this.restoreOfflineMapSources     = intent.getBooleanExtra("EXTRA_RESTORE_OFFLINE_MAP_SOURCES"  , false);

        // for API >= 26, create a notification channel to be able to display notification bar icons
        int NOTIFICATION_CHANNEL_ID = 5;
        // The same channel id string is given to the builder below, which ties the notification to
        // this channel. NOTIFICATION_CHANNEL_ID (5) is actually used as the notification id passed
        // to startForeground.
        String CHANNEL_ID = "backup-service-notification-channel";
        int notificationImportance = NotificationManager.IMPORTANCE_LOW;
        // Channels exist only from API 26. Creating a channel whose id is already registered does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.backup_service_notification_channel_name), notificationImportance));
            }
        }

        // builds notification
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setTicker(
                getApplicationContext().getString(R.string.backup_service_ticker));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.ic_action_file_move_light);
        notificationBuilder.setContentTitle(getString(R.string.backup_service_content_title));
        notificationBuilder.setContentText(getString(R.string.backup_service_content_text));

        // takes service foreground
		startForeground(NOTIFICATION_CHANNEL_ID, notificationBuilder.build());

        // starts backup task in background working thread
        Thread backupTread = new Thread(new BackupTask(this));
        // The backup runs off the main thread, so onStartCommand returns at once while the
        // foreground notification keeps the service running.
        backupTread.start();

		// If the process is killed, the system does not recreate the service, so an interrupted
		// backup is not resumed.
		return START_NOT_STICKY;
	}

    /**
     * Carries no methods, so a client that binds receives only a token, not a reference to the
     * service.
     */
    public class LocalBinder extends Binder {
    }

    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
    	return binder;
    }

    /**
     * Listed in the order the stages appear: temp folder, metadata file, treks, maps, archive.
     */
    public enum BackupError {
        UNABLE_TO_CREATE_TEMP_FOLDER,
        UNABLE_TO_CREATE_METADATA_FILE,
        UNABLE_TO_COPY_TREKS,
        UNABLE_TO_COPY_MAPS,
        UNABLE_TO_CREATE_ARCHIVE
    }

}
