/*
 * Handles a fragment result that carries a destination File: it reads the GPX data behind the
 * activity intent's URI, writes it as a KMZ file next to that destination, and loads the KMZ into
 * the map. Any exception is printed and reported with a long toast.
 */
package app.ui.callbacks

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentResultListener
import app.prironor.api.KmzImporter
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import java.io.File

class GpxIntentImportListener(private val activity: MainActivity2) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val destination = result.getSerializable("RESULT_DESTINATION") as File
        // With no URI in the intent there is nothing to convert, so the result is dropped.
        val integerExtra = activity.intent.data ?: return
        destination.apply {
            val parent = parentFile
            // Only the text is swapped, e.g. trek.gpx becomes trek.kmz in the same folder.
            val newName = name.replace(".gpx", ".kmz")
            val kmzDestination = File(parent, newName)
            try {
                val inputStream = activity.contentResolver.openInputStream(integerExtra)
                KmzImporter.gpxToKmz(inputStream, kmzDestination)
                activity.mapDelegate.loadKmlFile(kmzDestination, true)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity, R.string.main_activity_gpx_stream_intent_handling_import_trek_error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
