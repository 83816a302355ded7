/*
 * Opens the favorite map source picker when a map source icon in the drawer is long-pressed. The
 * slot index comes from the tag on the icon's parent FrameLayout and travels to the dialog inside
 * its extra arguments. Returning true consumes the long press.
 */
package app.map.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import com.at.prironor.R
import app.map.tile.AppUtils
import app.ui.dialog.MapSourcePickerDialog
import de.hdodenhof.circleimageview.CircleImageView

internal class MapSourceLongClickListener
    (private val drawer: DrawerDelegate, private val circleImageView: CircleImageView) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val frameLayout = circleImageView.getParent() as FrameLayout
        // The tag must be an Int; a missing or differently typed tag throws here.
        val index = frameLayout.tag as Int
        AppUtils.vibrate(drawer.activity, 50L)
        val activity = drawer.activity
        // The slot index reaches the dialog nested under EXTRA_EXTRA_ARGUMENTS, next to the title
        // and cancel label.
        val extraArguments = bundleOf("favoriteMapSourceIndex" to index)
        val dialog = MapSourcePickerDialog()
        val arguments = Bundle(4)
        arguments.putString(
            "EXTRA_TITLE",
            activity.getString(R.string.main_activity_change_favorite_map_source_dialog_title)
        )
        arguments.putString("EXTRA_NEGATIVE_BUTTON_TITLE", activity.getString(R.string.common_cancel))
        arguments.putBundle("EXTRA_EXTRA_ARGUMENTS", extraArguments)
        dialog.arguments = arguments
        dialog.show(drawer.activity.supportFragmentManager, "DrawerDelegate.FAVORITE_MAP_CHANGE_DIALOG")
        return true
    }
}
