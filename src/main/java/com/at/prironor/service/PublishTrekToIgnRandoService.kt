/*
 * Runs a trek publish job as a foreground service. Each start command creates a low-importance
 * notification channel on Android O and later, shows an indeterminate upload notification, and
 * hands the start intent to a PublishTrekRunnable on a new thread. When broadcastError is called,
 * it records the error, replaces the running notification with a result notification, and sends a
 * local broadcast with the error. lastError is the state these steps share: refreshNotification
 * reads it to pick the failure or done text and icon.
 */
package com.at.prironor.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.at.prironor.R
import app.service.task.PublishTrekRunnable
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

public class PublishTrekToIgnRandoService : Service() {
	enum class PublishNotificationType {
		ERROR,
		SUCCESS
	}

	enum class PublishError {
		NO_INTERNET_ACCESS,
		NO_IDIGN,
		UNKNOWN_ERROR
	}

	private lateinit var notificationBuilder: NotificationCompat.Builder
	private lateinit var notificationManager: NotificationManager

	/**
	 * Stays null until broadcastError sets it, and refreshNotification treats null as success.
	 */
	var lastError: PublishError? = null

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		notificationManager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager

		// Notification channels exist only from API 26, so on older versions only the builder is
		// set up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channel = NotificationChannel(
				NOTIFICATION_CHANNEL,
				getString(R.string.publish_trek_to_ign_rando_service_notification_channel_name),
				NotificationManager.IMPORTANCE_LOW
			)

			notificationManager.createNotificationChannel(channel)
		}

		// Set up the notification
		notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)

		val appContext = applicationContext
		notificationBuilder.setTicker(appContext.getString(R.string.publish_trek_to_ign_rando_service_notification_title))
		notificationBuilder.setWhen(System.currentTimeMillis())
		notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload)
		notificationBuilder.setContentTitle(appContext.getString(R.string.publish_trek_to_ign_rando_service_notification_title))
		// The running message holds a literal "$1" placeholder, which is swapped for "0" by plain
		// text replacement, not by resource formatting.
		notificationBuilder.setContentText(appContext.getString(R.string.publish_trek_to_ign_rando_service_notification_running_message).replace("$1", "0"))
		// The bar is indeterminate because this service never reports a percentage, so the max and
		// current values are not shown.
		notificationBuilder.setProgress(100, 0, true)
		notificationBuilder.setVibrate(null)

		// Foreground service
		startForeground(NOTIFICATION_CHANNEL_ID, notificationBuilder.build())

		// Start uploading
		val runnable = PublishTrekRunnable(this, intent)
		val thread = Thread(runnable)
		thread.start()

		// If the system kills the service, it is not restarted, so an interrupted publish is not
		// rerun with the same intent.
		return START_NOT_STICKY
	}

	/**
	 * lastError must be set before refreshNotification so that the failure text and warning icon
	 * are chosen. Both extras are enums, which are Serializable.
	 */
	fun broadcastError(errorCode: PublishError) {
		lastError = errorCode
		refreshNotification()
		val broadcastIntent = Intent(ACTIVITY_RECEIVER_NAME)
		broadcastIntent.putExtra(ACTIVITY_RECEIVER_EXTRA_TYPE, PublishNotificationType.ERROR)
		broadcastIntent.putExtra(ACTIVITY_RECEIVER_EXTRA_ERROR, errorCode)
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
	}

	/**
	 * Drops foreground state but keeps the notification, then cancels id 1 and posts a fresh
	 * result under id 2. The progress notification therefore goes away while the result stays.
	 * With lastError NO_IDIGN, the text is the failed message formatted with "NO_IDIGN".
	 */
	fun refreshNotification() {
		stopForeground(false)
		notificationManager.cancel(NOTIFICATION_CHANNEL_ID)

		var message: String? = null
		if (lastError != null) {
			message = getString(R.string.publish_trek_to_ign_rando_service_notification_failed_message, lastError!!.name)
		} else {
			message = getString(R.string.publish_trek_to_ign_rando_service_notification_done_message)
		}

		// A new builder drops the progress bar and ticker that were set on the running
		// notification.
		notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)

		// Set up the notification
		val appContext = applicationContext
		notificationBuilder.setContentTitle(appContext.getString(R.string.publish_trek_to_ign_rando_service_notification_title))

		val notiStyle = NotificationCompat.BigTextStyle()
		notiStyle.bigText(message)
		notificationBuilder.setStyle(notiStyle)

		notificationBuilder.setSmallIcon(if (lastError != null) R.drawable.ic_action_warning_light else R.drawable.ic_action_accept_light)
		notificationBuilder.setWhen(System.currentTimeMillis())

		notificationManager.notify(NOTIFICATION_USER_CHANNEL_ID, notificationBuilder.build())
	}

	override fun onDestroy() {
		stopForeground(false)
		stopSelf()
	}

	companion object {
		const val ACTIVITY_RECEIVER_NAME = "publish-trek-to-ign-rando-service-notification"
		const val ACTIVITY_RECEIVER_EXTRA_TYPE = "type"
		const val ACTIVITY_RECEIVER_EXTRA_ERROR = "error"
		const val NOTIFICATION_CHANNEL_ID = 1
		const val NOTIFICATION_USER_CHANNEL_ID = 2
		const val NOTIFICATION_CHANNEL = "$ACTIVITY_RECEIVER_NAME-channel"

		const val IDLE_FLAG = 0
	}
}
