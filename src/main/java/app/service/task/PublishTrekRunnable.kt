/*
 * Clears the service's last error, starts the publish precheck on a new thread for the trek file
 * named in the intent, then stops the service without waiting for the precheck.
 */
package app.service.task

import android.content.Intent
import com.at.prironor.service.PublishTrekToIgnRandoService
import java.io.File

class PublishTrekRunnable (
        private val service: PublishTrekToIgnRandoService,
        private val intent: Intent
        ) : Runnable {

    override fun run() {
        service.lastError = null
        val trekToPublish = intent.getSerializableExtra("EXTRA_TREK_FILE") as File
        val publishTread = Thread(PublishTrekPrecheckTask(service, trekToPublish))
        publishTread.start()
        service.stopSelf()
    }

}
