/*
 * Runs a route upload as a foreground service that reports determinate progress. onStartCommand
 * sets the shared isRunning flag, prepares the channel and a 0% notification, and starts an
 * UploadRouteTask on a new thread with the service and the start intent. notifyProgress and
 * notifyError update the notification and send local broadcasts to ACTIVITY_RECEIVER_NAME. In
 * those broadcasts, the type extra tells receivers which other extras to read. Before starting, a
 * screen can call canStartUpload, which checks isRunning and shows a dialog instead of letting a
 * second upload begin.
 */
package com.at.prironor.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import com.at.prironor.R
import app.service.task.UploadRouteTask
import app.ui.dialog.report.ButtonDialogFragment
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.prironor.api.PrironorApi.ApiException

public class UploadRouteService : Service() {
	enum class UploadNotificationType {
		PROGRESS,
		ERROR,
		SUCCESS
	}

	enum class UploadError {
		NO_ROUTE_PROVIDED,
		NO_SOURCE_PROVIDED,
		FAILED_TO_UPLOAD_PHOTO,
		API_ERROR
	}

	private lateinit var notificationBuilder: NotificationCompat.Builder
	private lateinit var notificationManager: NotificationManager

	@JvmField var lastError: UploadError? = null

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	/**
	 * intent may be null here and is passed unchanged to the task.
	 */
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// Set first so that canStartUpload refuses new uploads from the moment a start command
		// arrives until onDestroy.
		isRunning = true

		notificationManager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channel = NotificationChannel(
				NOTIFICATION_CHANNEL,
				getString(R.string.upload_route_service_notification_channel_name),
				NotificationManager.IMPORTANCE_LOW
			)

			notificationManager.createNotificationChannel(channel)
		}

		// Set up the notification
		notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)

		val appContext = applicationContext
		notificationBuilder.setTicker(appContext.getString(R.string.upload_route_service_notification_title))
		notificationBuilder.setWhen(System.currentTimeMillis())
		notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload)
		notificationBuilder.setContentTitle(appContext.getString(R.string.upload_route_service_notification_title))
		notificationBuilder.setContentText(appContext.getString(R.string.upload_route_service_notification_running_message).replace("$1", "0"))
		// A determinate bar starting at 0 of 100, which notifyProgress moves forward.
		notificationBuilder.setProgress(100, 0, false)
		notificationBuilder.setVibrate(null)

		// Foreground service
		startForeground(NOTIFICATION_CHANNEL_ID, notificationBuilder.build())

		// Start uploading
		val runnable = UploadRouteTask(this, intent)
		val thread = Thread(runnable)
		thread.start()

		return START_NOT_STICKY
	}

	/**
	 * newProgress is a fraction: 0.375 becomes (100 * 0.375).toInt() = 37, which is shown in the
	 * bar and put in place of "$1" in the text. The broadcast still carries the raw 0.375. toInt
	 * truncates, so 0.999 shows as 99.
	 */
	fun notifyProgress(newProgress: Float) {
		val progress = (100f * newProgress).toInt()

		notificationBuilder.setProgress(100, progress, false)
		notificationBuilder.setContentText(applicationContext.getString(R.string.upload_route_service_notification_running_message).replace("$1", progress.toString()))
		// Reposts under id 1, the foreground notification, so the existing progress notification
		// is updated in place.
		notificationManager.notify(NOTIFICATION_CHANNEL_ID, notificationBuilder.build())

		val broadcastIntent = Intent(ACTIVITY_RECEIVER_NAME)
		broadcastIntent.putExtra(ACTIVITY_RECEIVER_EXTRA_TYPE, UploadNotificationType.PROGRESS)
		broadcastIntent.putExtra(ACTIVITY_RECEIVER_EXTRA_PROGRESS, newProgress)
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
	}

	/**
	 * The result notification is posted first, then the broadcast is sent, and callback runs last
	 * on the caller's thread. exception may be null and is put into the intent as given; as a
	 * Throwable it is Serializable.
	 */
	fun notifyError(errorCode: UploadError, exception: ApiException?, callback: Runnable) {
		lastError = errorCode
		refreshNotification()
		val broadcastIntent = Intent(ACTIVITY_RECEIVER_NAME)
		broadcastIntent.putExtra(ACTIVITY_RECEIVER_EXTRA_TYPE, UploadNotificationType.ERROR)
		broadcastIntent.putExtra(ACTIVITY_RECEIVER_EXTRA_ERROR, errorCode)
		broadcastIntent.putExtra(ACTIVITY_RECEIVER_EXTRA_API_EXCEPTION, exception)
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
		callback.run()
	}

	/**
	 * Drops foreground state, cancels the progress notification with id 1, and posts the success
	 * or failure result under id 2 so it remains after the service stops. With lastError
	 * API_ERROR, the failed message is formatted with "API_ERROR".
	 */
	fun refreshNotification() {
		stopForeground(false)
		notificationManager.cancel(NOTIFICATION_CHANNEL_ID)

		var message: String? = null
		if (lastError != null) {
			message = getString(R.string.upload_route_service_notification_failed_message, lastError!!.name)
		} else {
			message = getString(R.string.upload_route_service_notification_done_message)
		}

		notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)

		// Set up the notification
		val appContext = applicationContext
		notificationBuilder.setContentTitle(appContext.getString(R.string.upload_route_service_notification_title))

		val notiStyle = NotificationCompat.BigTextStyle()
		notiStyle.bigText(message)
		notificationBuilder.setStyle(notiStyle)

		notificationBuilder.setSmallIcon(if (lastError != null) R.drawable.ic_action_warning_light else R.drawable.ic_action_accept_light)
		notificationBuilder.setWhen(System.currentTimeMillis())

		notificationManager.notify(NOTIFICATION_USER_CHANNEL_ID, notificationBuilder.build())
	}

	override fun onDestroy() {
		stopForeground(false)
		// Clears the flag so that canStartUpload allows a new upload once the service is gone.
		isRunning = false
		stopSelf()
	}

	companion object {
		const val ACTIVITY_RECEIVER_NAME = "upload-route-service-notification"
		const val ACTIVITY_RECEIVER_EXTRA_TYPE = "type"
		const val ACTIVITY_RECEIVER_EXTRA_ERROR = "error"
		const val ACTIVITY_RECEIVER_EXTRA_PROGRESS = "progress"
		const val ACTIVITY_RECEIVER_EXTRA_API_EXCEPTION = "api-exception"
		const val NOTIFICATION_CHANNEL_ID = 1
		const val NOTIFICATION_USER_CHANNEL_ID = 2
		const val NOTIFICATION_CHANNEL = "$ACTIVITY_RECEIVER_NAME-channel"
		/**
		 * This flag lives only in memory for the current process and is not saved; a new process
		 * starts with it false.
		 */
		@JvmField
		var isRunning = false


		@JvmStatic
		fun canStartUpload(activity: AppCompatActivity): Boolean {
			if (isRunning) {
				val args = Bundle()
				val manager = activity.supportFragmentManager
				args.putString("EXTRA_TITLE", activity.resources.getString(R.string.upload_route_service_already_running_dialog_title))
				args.putString("EXTRA_MESSAGE", activity.resources.getString(R.string.upload_route_service_already_running_dialog_message))

				val fragment = ButtonDialogFragment()
				fragment.arguments = args
				fragment.show(manager, null)

				return false
			}

			return true
		}
	}
}
