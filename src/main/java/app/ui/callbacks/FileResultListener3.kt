package app.ui.callbacks

import android.os.Bundle
import com.at.prironor.activity.MainActivity2
import e.p.a.j0
import java.io.File

/**
 * Called when a file has been chosen when opening / importing a trek.
 */
class FileResultListener3(private val activity: MainActivity2) : j0 {
    override fun a(requestKey: String, bundle: Bundle) {
        // Throws if RESULT_FILE is missing or not a File.
        val file = bundle.getSerializable("RESULT_FILE") as File
        activity.openTrekFile(file)
    }
}
