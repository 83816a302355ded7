package app.map.ui

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Animates the card view bottom margin.
 */
class CardViewMarginAnimator(
    val cardViewParams: ConstraintLayout.LayoutParams,
    val bottomOffset: Int,
    val owner: MapFragment
) : ValueAnimator.AnimatorUpdateListener {

    // Callback called each time an animation's update must be done.
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val interpolatedValue = valueAnimator.animatedValue as Int
        // The margin is the animated value minus bottomOffset, so a value of 0 with an offset of
        // 50 gives a margin of -50.
        cardViewParams.bottomMargin = interpolatedValue - bottomOffset
        // Assigning the params back is what requests a new layout.
        owner.ui.cardView.layoutParams = cardViewParams
        owner.activity.updateBottomOffset()
    }
}
