/*
 * Converts a chosen gpx destination into a kmz name, shows a titled import message dialog and
 * starts GpxImportTask in the background.
 */
package app.ui.callbacks

import android.os.AsyncTask
import android.os.Bundle
import app.trek.dialog.MessageDialogFragment
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import androidx.fragment.app.FragmentResultListener
import java.io.File

/**
 * Called after naming the imported gpx file.
 */
class GpxImportListener(private val activity: MainActivity2) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val destination = bundle.getSerializable("RESULT_DESTINATION") as File
        // Each ".gpx" in the name becomes ".kmz": "walk.gpx" gives "walk.kmz" in the same folder.
        val file = File(destination.parentFile, destination.name.replace(".gpx", ".kmz"))
        val dialog = MessageDialogFragment.newTitledInstance(
            activity,
            R.string.main_activity_gpx_file_handling_import_and_convert_trek_title,
            R.string.main_activity_gpx_file_handling_import_and_convert_trek_message
        )
        dialog.show(activity.supportFragmentManager, null)
        // The shown dialog goes to the task; the thread pool executor runs it in parallel with
        // other AsyncTasks instead of in the serial default queue.
        GpxImportTask(activity, file, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
