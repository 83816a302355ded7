/*
 * Receives the favorite-map change result from the dialog. It blanks and hides the slot chosen by
 * the index in the extra arguments, then starts a RouteSaveTask on a new thread with that index,
 * the source id and the plugin string.
 */
package app.map.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentResultListener
import de.hdodenhof.circleimageview.CircleImageView

class FavoriteMapResultListener(
  private val drawer: DrawerDelegate,
) : FragmentResultListener {

  override fun onFragmentResult(requestKey: String, bundle: Bundle) {
    val sourceClassName = bundle.getString("RESULT_PLUGIN")
    val sourceId = bundle.getLong("RESULT_SOURCE_ID")

    // The extra-arguments bundle must be present; without it, !! throws a NullPointerException.
    val extraArguments = bundle.getBundle("RESULT_EXTRA_ARGUMENTS")!!
    // retrieve index from the extra arguments
    val index = extraArguments.getInt("favoriteMapSourceIndex")

    val frameLayout = drawer.drawerFavoriteMapSourcesContainer.getChildAt(index) as ViewGroup
    val circleImageView = frameLayout.getChildAt(1) as CircleImageView
    circleImageView.setImageBitmap(null)
    circleImageView.visibility = View.GONE

    val thread = Thread(RouteSaveTask(drawer, index, sourceId, sourceClassName))
    thread.start()
  }
}
