package app.ui.callbacks

import android.os.Bundle
import app.map.overlay2.KmlWriter
import app.kml.source.FileSource
import app.mapdb.WorkspaceFiles
import com.at.prironor.activity.MainActivity2
import e.p.a.j0
import java.io.File

/**
 * Called after naming the new trek file.
 */
class ExportResultListener(private val activity: MainActivity2) : j0 {

    override fun a(requestKey: String, bundle: Bundle) {
        // Throws if RESULT_DESTINATION is missing, since the cast to File rejects null.
        val destination = bundle.getSerializable("RESULT_DESTINATION") as File

        // The current file and route are cleared before the new trek's writer is set up.
        activity.mapDelegate.clearKmlFile()
        activity.mapDelegate.clearLocalRoute()
        activity.additionalInfoDelegate.refresh()
        activity.invalidateOptionsMenu()

        val mapDelegate = activity.mapDelegate
        // Start the new trek from an empty kmz file
        WorkspaceFiles.copyAsset(mapDelegate.appContext, "empty_file.kmz", destination)
        mapDelegate.editSession.writer = KmlWriter(FileSource(destination))
        // Gets one more than the current point count, e.g. 5 points give 6.
        mapDelegate.editSession.writer?.begin(mapDelegate.pointCount + 1)
        activity.mapDelegate.showWptAddHintIfRequired()
    }
}
