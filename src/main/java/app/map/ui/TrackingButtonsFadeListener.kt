/*
 * Runs the tracking buttons' show and hide animation from a single animated value between 0 and 1.
 * Each frame slides the three buttons apart and fades their frames together. The layout params are
 * changed in place and then re-applied through requestLayout.
 */
package app.map.ui

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import shared.utils.CommonUtils

/**
 * Listen for buttons animations (fade in/out and slide down/up)
 */
internal class TrackingButtonsFadeListener(
    private val addTrackingMarkerButtonParams: ConstraintLayout.LayoutParams,
    private val owner: MapPresenter,
    private val pauseTrackingButtonParams: ConstraintLayout.LayoutParams,
    private val stopTrackingButtonParams: ConstraintLayout.LayoutParams,
    private val maxAlpha: Float
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        // The buttons are spaced 50, 100 and 150 dp at a value of 1. At 0.5 that gives 25, 50 and
        // 75 dp, and at 0 they stack at the top.
        addTrackingMarkerButtonParams.topMargin = CommonUtils.dpToPx(owner.activity, (50 * value).toInt())
        pauseTrackingButtonParams.topMargin = CommonUtils.dpToPx(owner.activity, (100 * value).toInt())
        stopTrackingButtonParams.topMargin = CommonUtils.dpToPx(owner.activity, (150 * value).toInt())
        owner.trackingButtons.run {
            // The params objects were changed in place, so the views must be told to lay out again
            // to show the new margins.
            addTrackingMarkerButton.requestLayout()
            pauseTrackingButton.requestLayout()
            stopTrackingButton.requestLayout()
            // The alpha scales up to maxAlpha. For example, with maxAlpha 0.8 and value 0.5, the
            // alpha is 0.4.
            addTrackingMarkerFrame.alpha = maxAlpha * value
            pauseTrackingFrame.alpha = maxAlpha * value
            stopTrackingFrame.alpha = maxAlpha * value
        }
    }
}
