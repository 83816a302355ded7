package app.ui.callbacks

import android.animation.ValueAnimator
import com.at.prironor.activity.MainActivity2
import com.at.prironor.activity.compassButton
import com.at.prironor.activity.trackingButton
import com.at.prironor.activity.userLocationButton

/**
 * Fades the map overlay views in / out with the animated alpha.
 */
class HeaderAlphaListener(private val activity: MainActivity2) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation1: ValueAnimator) {
        // The cast throws unless the animator produces Float values.
        val fromAlpha = animation1.animatedValue as Float
        activity.ui.search.root.alpha = fromAlpha
        activity.ui.fabs.userLocationButton.alpha = fromAlpha
        activity.ui.fabs.trackingButton.alpha = fromAlpha
        // The compass is faded only once the map has loaded and bearing or tilt is nonzero;
        // otherwise its alpha is left untouched.
        if (activity.mapLoaded && (activity.mapDelegate.cameraBearing != 0f || activity.mapDelegate.cameraTilt != 0f)) {
            activity.ui.fabs.compassButton.alpha = fromAlpha
        }
    }

}
