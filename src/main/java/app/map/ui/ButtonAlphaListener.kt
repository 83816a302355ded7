/*
 * Fades the compass button by copying each animated frame's value from the given animator into the
 * button's alpha.
 */
package app.map.ui

import android.animation.ValueAnimator

/**
 * Fade in/out
 */
internal class ButtonAlphaListener(private val owner: CompassController, private val alphaAnimator: ValueAnimator) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The value is read from the constructor's animator, not the callback argument, so it
        // expects a float animator.
        owner.compassButton.alpha = alphaAnimator.animatedValue as Float
    }
}
