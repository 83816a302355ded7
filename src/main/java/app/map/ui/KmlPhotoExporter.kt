/*
 * Saves a KML document as KMZ, then rewrites that archive so its photos match the edited marker.
 * Old photo_ entries not listed in currentPhotosUrls are dropped and files from newPhotosUrls are
 * added under photos/. The rewrite goes into a temp zip, which then replaces the source file, and
 * the temp marker-photos directory is cleared afterwards. Parser, transform, I/O and SAX errors
 * are printed and swallowed, and the progress dialog is hidden on the UI thread.
 */
package app.map.ui

import app.kml.source.FileSource
import app.map.overlay2.KmlWriter
import app.mapdb.WorkspaceFiles
import app.trek.dialog.MessageDialogFragment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.xml.parsers.ParserConfigurationException
import javax.xml.transform.TransformerException
import org.xml.sax.SAXException

internal class KmlPhotoExporter(
    private val kmlFile: KmlWriter,
    private val host: MapController,
    private val currentPhotosUrls: Set<String>,
    private val newPhotosUrls: Set<String>,
    private val callback: MessageDialogFragment
) : Runnable {
    override fun run() {
        try {
            exportPhotos()
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
        } catch (e: TransformerException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SAXException) {
            e.printStackTrace()
        }
        // This runs after success or after any of the four caught exceptions. Any other exception
        // propagates and leaves the dialog showing.
        host.activity.runOnUiThread(HideDialogRunnable(callback))
    }

    private fun exportPhotos() {
        kmlFile.updateBounds()
        kmlFile.bounds = kmlFile.bounds
        kmlFile.saveAsKmzWithAssets(host.activity)
        // Only file-backed sources are rewritten. Any other source returns right after the KMZ
        // save, and run still hides the dialog.
        val source = kmlFile.source as? FileSource ?: return
        val tmp = File.createTempFile(
            "tmp_",
            ".zip",
            WorkspaceFiles.tempDirectory(host.activity)
        )
        // If the freshly created temp file cannot be deleted, the export stops before the archive
        // is opened.
        if (!tmp.delete()) return
        val zipFile = ZipFile(source.file)

        val stream = ZipOutputStream(FileOutputStream(tmp))

        // Copy existing entries, dropping photos that are no longer referenced
        val entries = zipFile.entries()
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            if (entry.name.startsWith("photos/") && entry.name.startsWith("photos/photo_")) {
                // Entry names are matched as they stand, so currentPhotosUrls must hold archive
                // names such as "photos/photo_3.jpg". Entries outside photos/photo_ are always
                // copied.
                if (!currentPhotosUrls.contains(entry.name)) continue
            }
            try {
                zipFile.getInputStream(entry).use { input ->
                    stream.putNextEntry(entry)
                    input.copyTo(stream)
                    stream.closeEntry()
                }
            } catch (e: ZipException) {
                e.printStackTrace()
            }
        }

        for (url in newPhotosUrls) {
            val photoFile = File(url.replace("file://", ""))
            val name = "photos/" + photoFile.name
            try {
                FileInputStream(photoFile).use { input ->
                    stream.putNextEntry(ZipEntry(name))
                    input.copyTo(stream)
                    stream.closeEntry()
                }
            } catch (e: ZipException) {
                e.printStackTrace()
            }
        }

        stream.closeEntry()
        stream.finish()
        stream.flush()
        stream.close()
        zipFile.close()

        // The rewritten archive takes the place of the original KMZ file.
        source.file.delete()
        tmp.renameTo(source.file)

        val tempPhotosDirectory = File(WorkspaceFiles.tempDirectory(host.activity), "marker-photos")
        if (tempPhotosDirectory.exists()) {
            WorkspaceFiles.deleteRecursively(tempPhotosDirectory)
        }
    }
}
