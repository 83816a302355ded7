/*
 * Receives a file chosen through a fragment result and passes it to MainActivity2.openTrekFile.
 * The request key is ignored, so every result delivered to this listener opens a trek.
 */
package app.ui.callbacks

import android.os.Bundle
import com.at.prironor.activity.MainActivity2
import androidx.fragment.app.FragmentResultListener
import java.io.File

/**
 * Called when a file has been chosen when opening / importing a trek.
 */
class OpenTrekResultListener(private val activity: MainActivity2) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // Throws if RESULT_FILE is missing or not a File.
        val file = bundle.getSerializable("RESULT_FILE") as File
        // The activity is held in a constructor property, so the listener must not outlive it.
        activity.openTrekFile(file)
    }
}
