/*
 * Handles a tap on a favorite map slot. It removes the border from all four slots and gives the
 * tapped image a 2 dp accent border. It then closes the drawer and, 200 ms later, posts a
 * StartMapSourceThreadTask with the chosen source and plugin id.
 */
package app.map.ui

import android.view.View
import android.widget.FrameLayout
import app.map.layers.TileSetConfig
import com.at.prironor.R
import de.hdodenhof.circleimageview.CircleImageView
import shared.utils.CommonUtils

class FavoriteMapClickListener(
  private val drawerDelegate: DrawerDelegate,
  private val circleImageView: CircleImageView,
  private val mapSource: TileSetConfig,
  private val pluginId: String?,
) : View.OnClickListener {

  override fun onClick(v: View) {
    // Assumes the same layout as DrawerDelegate.updateFavoriteMapViews: four FrameLayout slots
    // with the CircleImageView at child index 1.
    var i = 0
    do {
      val frameLayout: FrameLayout = drawerDelegate.drawerFavoriteMapSourcesContainer.getChildAt(
        i
      ) as FrameLayout
      val mapImageView: CircleImageView = frameLayout.getChildAt(1) as CircleImageView
      mapImageView.borderWidth = CommonUtils.dpToPx(drawerDelegate.activity, 0)
      i++
    } while (i <= 3)

    circleImageView.borderWidth = CommonUtils.dpToPx(drawerDelegate.activity, 2)
    circleImageView.borderColor =
      CommonUtils.getColorCompat(drawerDelegate.activity, R.color.colorAccent)

    drawerDelegate.closeDrawer()

    CommonUtils.postDelayed2(
      200, StartMapSourceThreadTask(
        drawerDelegate,
        mapSource,
        pluginId
      )
    )
  }
}
