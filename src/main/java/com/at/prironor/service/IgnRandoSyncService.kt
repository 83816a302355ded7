/*
 * Runs a sync as a foreground service: onStartCommand posts a progress notification and starts an
 * IgnRandoSyncTask on a new thread without passing the intent along. Failures come back through
 * broadcastError, which records lastError, optionally shows the completion notification and always
 * sends a local ERROR broadcast. The companion flag isRunning is true from onStartCommand until
 * onDestroy, so other code can check whether a sync is in progress.
 */
package com.at.prironor.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.service.task.IgnRandoSyncTask
import com.at.prironor.R
import java.text.SimpleDateFormat
import java.util.Locale

class IgnRandoSyncService : Service() {

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  lateinit var notificationManager: NotificationManager
  lateinit var notificationBuilder: NotificationCompat.Builder
  @JvmField var lastError: SyncError? = null

  /**
   * With showFinishedNotification false, only lastError and the broadcast change, and the progress
   * notification and foreground state are left untouched.
   */
  fun broadcastError(error: SyncError, showFinishedNotification: Boolean) {
    lastError = error
    if (showFinishedNotification) {
      showCompletionNotification()
    }

    val intent = Intent("ign-rando-sync-service-notification")
    intent.putExtra("type", SyncMessageType.ERROR)
    intent.putExtra("error", error)
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
  }

  fun showCompletionNotification() {
    stopForeground(false)
    // Cancelling the progress notification and posting under COMPLETION_NOTIFICATION_ID, which
    // differs from the download service's completion ID, lets the result remain visible after the
    // service stops.
    notificationManager.cancel(PROGRESS_NOTIFICATION_ID)

    val notificationText = if (lastError != null) {
      getString(R.string.ign_rando_sync_service_notification_failed_message, lastError!!.name)
    } else {
      getString(R.string.ign_rando_sync_service_notification_done_message)
    }

    notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
    notificationBuilder.setContentTitle(applicationContext.getString(R.string.ign_rando_sync_service_notification_title))
    notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
    notificationBuilder.setSmallIcon(if (lastError != null)
      R.drawable.ic_action_warning_light
    else
      R.drawable.ic_action_accept_light)
    notificationBuilder.setWhen(System.currentTimeMillis())
    notificationManager.notify(COMPLETION_NOTIFICATION_ID, notificationBuilder.build())
  }

  override fun onDestroy() {
    stopForeground(false)
    // Cleared here so the flag drops whenever the system destroys the service.
    isRunning = false
    stopSelf()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    isRunning = true
    notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val serviceChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID,
              getString(R.string.ign_rando_sync_service_notification_channel_name),
              NotificationManager.IMPORTANCE_LOW
      )
      notificationManager.createNotificationChannel(serviceChannel)
    }

    notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
    notificationBuilder.setTicker(applicationContext.getString(R.string.ign_rando_sync_service_notification_title))
    notificationBuilder.setWhen(System.currentTimeMillis())
    notificationBuilder.setSmallIcon(android.R.drawable.ic_popup_sync)
    notificationBuilder.setContentTitle(applicationContext.getString(R.string.ign_rando_sync_service_notification_title))
    notificationBuilder.setContentText(applicationContext.getString(R.string.ign_rando_sync_service_notification_running_message).replace("$1", "0"))
    notificationBuilder.setProgress(100, 0, false)
    notificationBuilder.setVibrate(null)
    startForeground(PROGRESS_NOTIFICATION_ID, notificationBuilder.build())
    val task = IgnRandoSyncTask(this)
    Thread(task).start()
    return START_NOT_STICKY
  }

  enum class SyncMessageType {
    PROGRESS,
    ERROR,
    SUCCESS
  }

  enum class SyncError {
    FAILED_TO_DOWNLOAD_ROUTE,
    NOT_SIGNED_IN,
    UNKNOWN_ERROR
  }


  companion object {

    val instance: IgnRandoSyncService? = null
    @JvmField var isRunning = false
    private const val PROGRESS_NOTIFICATION_ID = 1
    private const val COMPLETION_NOTIFICATION_ID = 3
    private const val NOTIFICATION_CHANNEL_ID = "ign-rando-sync-service-notification-channel"
    /**
     * The T and Z are quoted literals, so formatted dates carry no real zone offset. Locale.US
     * keeps digits and separators independent of the device locale.
     */
    @JvmField val dateFormat = SimpleDateFormat(
"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
  }

}
