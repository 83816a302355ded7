/*
 * Takes the File from the "RESULT_DESTINATION" entry of the result bundle and zips the map
 * delegate's KML file source into it, then reloads the map sources. Any IOException is only
 * printed, so a failed zip skips the reload.
 */
package app.ui.callbacks

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.at.prironor.activity.MainActivity2
import java.io.File
import java.io.IOException

class DestinationResultListener(val mainActivity:MainActivity2):FragmentResultListener{
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val target = bundle.getSerializable("RESULT_DESTINATION") as File
        try {
            mainActivity.mapDelegate.getKmlFile()?.zipSourceTo(target)
            mainActivity.mapDelegate.reloadMapSources()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
