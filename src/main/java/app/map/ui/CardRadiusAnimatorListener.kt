/*
 * Sets the card's corner radius on each animation frame, converting the animator's Int value from
 * dp to pixels.
 */
package app.map.ui

import android.animation.ValueAnimator
import shared.utils.CommonUtils

class CardRadiusAnimatorListener(
  private val delegate: MapFragment,
) : ValueAnimator.AnimatorUpdateListener {

  override fun onAnimationUpdate(animator: ValueAnimator) {
    delegate.binding.cardView.radius = CommonUtils.dpToPx(delegate.activity, animator.animatedValue as Int).toFloat()
  }
}
