/*
 * Runs a route download as a foreground service: onStartCommand posts a progress notification and
 * hands the intent to a DownloadRouteTask on a new thread. The task reports failures back through
 * broadcastError, which records lastError, swaps the progress notification for a completion one
 * and sends a local ERROR broadcast. showCompletionNotification reads lastError to choose between
 * the failure text and the done text. notificationManager is set only in onStartCommand, so both
 * notification methods must run after it.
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
import app.service.task.DownloadRouteTask
import com.at.prironor.R

class DownloadRouteService : Service() {

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  lateinit var notificationManager: NotificationManager
  lateinit var notificationBuilder: NotificationCompat.Builder
  /**
   * Cleared at the start of every command so a failure from an earlier download does not mark the
   * next completion notification as failed.
   */
  var lastError: DownloadRouteError? = null

  fun broadcastError(error: DownloadRouteError) {
    // Set before the notification is built because showCompletionNotification picks its text and
    // icon from lastError.
    lastError = error
    showCompletionNotification()

    val intent = Intent("download-route-service-notification")
    intent.putExtra("type", DownloadMessageType.ERROR)
    // The enum goes in as a Serializable extra next to the ERROR type, so receivers of this action
    // can tell which failure happened.
    intent.putExtra("error", error)
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
  }

  fun showCompletionNotification() {
    // Passing false ends the foreground state without removing the notification. The progress
    // notification is then cancelled explicitly and replaced under a separate ID, so the result
    // stays visible after the service stops.
    stopForeground(false)
    notificationManager.cancel(PROGRESS_NOTIFICATION_ID)

    val notificationText = if (lastError != null) {
      getString(R.string.download_route_service_notification_failed_message, lastError!!.name)
    } else {
      getString(R.string.download_route_service_notification_done_message)
    }

    notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
    notificationBuilder.setContentTitle(getString(R.string.download_route_service_notification_title))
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
    stopSelf()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    lastError = null
    notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Notification channels exist only from Android O onward; on earlier versions the channel ID
    // given to the builder is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val serviceChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID,
              getString(R.string.download_route_service_notification_channel_name),
              NotificationManager.IMPORTANCE_LOW
      )
      notificationManager.createNotificationChannel(serviceChannel)
    }

    notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
    notificationBuilder.setTicker(getString(R.string.download_route_service_notification_title))
    notificationBuilder.setWhen(System.currentTimeMillis())
    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
    notificationBuilder.setContentTitle(getString(R.string.download_route_service_notification_title))
    // The running message's $1 placeholder is replaced by hand with 0, matching the initial
    // progress of 0 out of 100.
    notificationBuilder.setContentText(getString(R.string.download_route_service_notification_running_message).replace("$1", "0"))
    notificationBuilder.setProgress(100, 0, false)
    notificationBuilder.setVibrate(null)
    startForeground(PROGRESS_NOTIFICATION_ID, notificationBuilder.build())
    val task = DownloadRouteTask(this, intent)
    Thread(task).start()
    // START_NOT_STICKY means the system does not recreate the service after killing it, so an
    // interrupted download is not resumed.
    return START_NOT_STICKY
  }

  enum class DownloadMessageType {
    PROGRESS,
    ERROR,
    SUCCESS
  }

  enum class DownloadRouteError {
    NO_ROUTE_PROVIDED,
    NO_DESTINATION_PROVIDED,
    DESTINATION_ALREADY_EXISTS,
    UNABLE_TO_EMBARK_ROUTE_TO_IGN_RANDO,
    DOWNLOAD_ERROR
  }

  companion object {

    private const val PROGRESS_NOTIFICATION_ID = 1
    private const val COMPLETION_NOTIFICATION_ID = 2
    private const val NOTIFICATION_CHANNEL_ID = "download-route-service-notification-channel"
    const val DEFAULT_INT = 0
  }

}
