/*
 * On each frame, applies a float animator's value as alpha to the details and controls layouts.
 * The photo layer fades only when there are photo URLs, and the photo frame only when photoCount
 * is positive.
 */
package app.map.ui

import android.animation.ValueAnimator

class PhotoFadeAnimatorListener(
  private val photoUrls: ArrayList<*>,
  private val delegate: MapFragment,
  private val photoCount: Int,
) : ValueAnimator.AnimatorUpdateListener {

  override fun onAnimationUpdate(animation: ValueAnimator) {
    if (photoUrls.isNotEmpty()) {
      delegate.binding.photoLayer.alpha = animation.animatedValue as Float
    }
    if (photoCount > 0) {
      delegate.binding.photoFrame.alpha = animation.animatedValue as Float
    }
    delegate.binding.detailsLayout.alpha = animation.animatedValue as Float
    delegate.binding.controlsLayout.alpha = animation.animatedValue as Float
  }
}
