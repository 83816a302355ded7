/*
 * Decides, from the size stored in the web view's tag, whether the attribution can be shown inline
 * in the bottom bar. If it cannot, the web view is hidden, the container shrinks to a 20 dp
 * button, and the button is given a click listener that holds the widths. Otherwise it shows the
 * full width and removes the listener.
 */
package app.map.ui

import android.view.View
import com.at.msa.utils.LatLng
import shared.utils.CommonUtils

/**
 * Shows the attribution web view when it fits, otherwise collapses it behind a clickable button
 */
internal class WebViewResizeTask(private val owner: MapOverlayController) : Runnable {

    override fun run() {
        owner.webView!!.run {
            if (tag != null) {
                // The tag must be a LatLng. Its width is the required width and its height is read
                // as layoutWidth.
                val requiredWidth = (tag as LatLng).width.toInt()
                val layoutWidth = (tag as LatLng).height.toInt()
                // The space left is the bottom bar's width, minus the end panel's width when that
                // panel is visible.
                val availableWidth = owner.hud.bottomBar.width -
                        if (owner.hud.bottomBarEndPanel.visibility == View.VISIBLE) owner.hud.bottomBarEndPanel.width else 0
                // Adds 30 dp to the required width. At density 2 with a required width of 700 px,
                // this gives 760 px.
                val attributionWidth = CommonUtils.dpToPx(owner.activity, 30) + requiredWidth
                val margin = CommonUtils.dpToPx(owner.activity, 4)
                // The attribution collapses when something is pending, when layoutWidth is above
                // 20 dp, or when it would not fit. For example, 760 + 8 > 750 collapses, while 768
                // ≤ 800 fits. When the tag is null, nothing changes.
                if (owner.pendingCount > 0 || layoutWidth > CommonUtils.dpToPx(owner.activity, 20) || attributionWidth + margin > availableWidth) {
                    visibility = View.INVISIBLE
                    owner.hud.attributionContainer.layoutParams.width = CommonUtils.dpToPx(owner.activity, 20)
                    owner.hud.attributionContainer.requestLayout()
                    owner.hud.attributionButton.setOnClickListener(
                        AttributionClickListener(owner, attributionWidth, margin, layoutWidth)
                    )
                } else if (!owner.activity.isInForeground) {
                    // The full layout is applied only when the activity is not in the foreground.
                    // Otherwise, in the fitting case, the current state is left as it is.
                    visibility = View.VISIBLE
                    owner.hud.attributionContainer.layoutParams.width = attributionWidth
                    owner.hud.attributionContainer.requestLayout()
                    owner.hud.attributionButton.setOnClickListener(null)
                }
            }
        }
    }
}
