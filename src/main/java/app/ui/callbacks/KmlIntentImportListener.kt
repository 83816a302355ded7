/*
 * Copies the content URI that launched the activity into a file beside the chosen destination and
 * loads it on the map, showing a long error toast on any failure.
 */
package app.ui.callbacks

import android.os.Bundle
import android.widget.Toast
import app.prironor.api.KmzImporter
import app.mapdb.WorkspaceFiles
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import androidx.fragment.app.FragmentResultListener
import java.io.File

/**
 * Called after naming the imported kml file.
 */
class KmlIntentImportListener(private val activity: MainActivity2) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val destination = bundle.getSerializable("RESULT_DESTINATION") as File
        val intentData = activity.intent.data
        val file = File(destination.parentFile, destination.name.replace(".gpx", ".kmz"))
        // Null intent data (via !!), an unreadable stream, a failed copy or a failed load all
        // reach this single catch of Exception.
        try {
            // FileOutputStream creates or truncates the target file.
            WorkspaceFiles.copyStream(activity.contentResolver.openInputStream(intentData!!), java.io.FileOutputStream(file))
            activity.mapDelegate.loadKmlFile(file, true)
        } catch (exception: Exception) {
            Toast.makeText(
                activity,
                R.string.main_activity_kml_stream_intent_handling_import_trek_error,
                Toast.LENGTH_LONG
            ).show()
            exception.printStackTrace()
        }
    }
}
