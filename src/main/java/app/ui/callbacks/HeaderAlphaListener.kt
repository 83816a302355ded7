package app.ui.callbacks

import android.animation.ValueAnimator
import com.at.prironor.activity.MainActivity2

/**
 * Fades the map overlay views in / out with the animated alpha.
 */
class HeaderAlphaListener(private val activity: MainActivity2) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation1: ValueAnimator) {
        // The cast throws unless the animator produces Float values.
        val fromAlpha = animation1.animatedValue as Float
        activity.ui.header.dateText.alpha = fromAlpha

        activity.ui.mapControls.heightText.alpha = fromAlpha
        activity.ui.mapControls.durationText.alpha = fromAlpha

        // Map buttons are faded only while the settings show them.
        if (activity.settings.showMapButtons) {
            activity.ui.mapControls.zoomInButton.alpha = fromAlpha
            activity.ui.mapControls.zoomOutButton.alpha = fromAlpha
            activity.ui.mapControls.myLocationButton.alpha = fromAlpha
            activity.ui.mapControls.layersButton.alpha = fromAlpha
            activity.ui.mapControls.addWaypointButton.alpha = fromAlpha
            activity.ui.mapControls.searchButton.alpha = fromAlpha
        }
        // The compass is faded only once the map has loaded and zoom or bearing is nonzero;
        // otherwise its alpha is left untouched.
        if (activity.mapLoaded && (activity.mapDelegate.currentZoom != 0f || activity.mapDelegate.cameraBearing != 0f)
        ) {
            activity.ui.mapControls.compassButton.alpha = fromAlpha
        }
    }

}
