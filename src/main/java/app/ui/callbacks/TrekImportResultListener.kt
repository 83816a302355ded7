/*
 * Handles a fragment result that holds a destination File. It shows a titled progress dialog, then
 * passes the activity, the file and the dialog to a KmlImportTask. The task runs on AsyncTask's
 * shared thread pool, so the import happens off the main thread.
 */
package app.ui.callbacks

import android.os.AsyncTask
import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import app.trek.dialog.MessageDialogFragment
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import java.io.File

class TrekImportResultListener(private val activity: MainActivity2) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val destination = result.getSerializable("RESULT_DESTINATION") as File

        // create progress dialog
        val progressMessageDialog = MessageDialogFragment.newTitledInstance(activity, R.string.main_activity_trek_importation_progress_dialog_title, R.string.main_activity_trek_importation_progress_dialog_message)
        progressMessageDialog.show(activity.supportFragmentManager, null)
        KmlImportTask(activity, destination, progressMessageDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
