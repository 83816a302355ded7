/*
 * Starts a new trek at the chosen destination file: clears the loaded KML file, local route and
 * extra info panel, refreshes the options menu, then copies the bundled empty kmz asset there and
 * loads it.
 */
package app.ui.callbacks

import android.os.Bundle
import app.map.overlay2.KmlWriter
import app.kml.source.FileSource
import app.mapdb.WorkspaceFiles
import com.at.prironor.activity.MainActivity2
import androidx.fragment.app.FragmentResultListener
import java.io.File

/**
 * Called after naming the new trek file.
 */
class ExportResultListener(private val activity: MainActivity2) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // The cast throws if the bundle lacks a File under this key.
        val destination = bundle.getSerializable("RESULT_DESTINATION") as File

        activity.mapDelegate.clearKmlFile()
        activity.mapDelegate.clearLocalRoute()
        activity.additionalInfoDelegate.hide()
        activity.invalidateOptionsMenu()

        val mapDelegate = activity.mapDelegate
        // Start the new trek from an empty kmz file
        WorkspaceFiles.copyAsset(mapDelegate.activity, "empty_file.kmz", destination)
        mapDelegate.loadKmlFile(destination, false)
    }
}
